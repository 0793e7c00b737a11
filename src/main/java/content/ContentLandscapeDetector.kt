package content

import android.net.Uri
import android.provider.MediaStore
import rs.lib.mp.file.FileTypes

object ContentLandscapeDetector {
    /**
     * Tells a content: URL by the extension of its path: ".yla" is a landscape, an image is a
     * photo, and so is a media store image, whose path has no extension. Anything else gives null.
     */
    fun detect(url: String): ContentLandscape? {
        val uri = Uri.parse(url)
        val name = uri.lastPathSegment?.lowercase() ?: return null
        if (name.endsWith(".yla")) {
            return ContentLandscape(landscape = true, photo = false)
        }
        if (FileTypes.isImageUri(uri) || uri.authority == MediaStore.AUTHORITY && "images" in uri.pathSegments) {
            return ContentLandscape(landscape = false, photo = true)
        }
        return null
    }
}
