package content

import android.net.Uri
import rs.lib.mp.file.FileTypes

object ContentLandscapeDetector {
    /**
     * Tells a content: URL by the extension of its path: ".yla" is a landscape, an image is a
     * photo. Anything else gives null.
     */
    fun detect(url: String): ContentLandscape? {
        val uri = Uri.parse(url)
        val name = uri.lastPathSegment?.lowercase() ?: return null
        if (name.endsWith(".yla")) {
            return ContentLandscape(landscape = true, photo = false)
        }
        if (FileTypes.isImageUri(uri)) {
            return ContentLandscape(landscape = false, photo = true)
        }
        return null
    }
}
