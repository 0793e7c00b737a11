package yo.lib.mp.model.server

import android.net.Uri
import yo.lib.mp.model.YoModel

/**
 * The app's own links: http(s) urls on the "app." sub-domain of the root domain, e.g. promo links
 * carrying an event_id.
 */
object YoServer {
    fun isAppUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        return (scheme == "http" || scheme == "https") && uri.host?.lowercase() == "app." + YoModel.getRootDomain()
    }
}
