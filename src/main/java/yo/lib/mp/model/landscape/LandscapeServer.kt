package yo.lib.mp.model.landscape

import android.net.Uri
import yo.lib.mp.model.YoModel

/**
 * Urls of the landscape server: http(s) urls on the "landscape." sub-domain of the root domain,
 * with landscapes under /l/, e.g. http://landscape.<root>/l/634.
 */
object LandscapeServer {
    private val host: String
        get() = "landscape." + YoModel.getRootDomain()

    fun isLandscapeUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        val urlHost = uri.host?.lowercase() ?: return false
        return (scheme == "http" || scheme == "https") &&
            (urlHost == host || urlHost.endsWith(".$host")) &&
            uri.path?.startsWith("/l/") == true
    }

    /**
     * A landscape url pointing at a comment, i.e. with a "commento-" fragment.
     */
    fun isLandscapeCommentoUrl(url: String): Boolean {
        return isLandscapeUrl(url) && Uri.parse(url).fragment?.startsWith("commento-") == true
    }

    /**
     * Only photo landscapes, whose short ids are numbers, have a server thumbnail.
     */
    fun resolvePhotoThumbnailUrl(shortId: String): String? {
        if (shortId.isEmpty() || !shortId.all { it.isDigit() }) {
            return null
        }
        return "http://$host/l/$shortId/thumbnail.jpg"
    }
}
