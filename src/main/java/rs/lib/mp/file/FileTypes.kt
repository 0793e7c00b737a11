package rs.lib.mp.file

import android.net.Uri

object FileTypes {
    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp")

    fun isImageMimeType(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("image/")

    /**
     * Tells an image by the extension of the uri's last path segment.
     */
    fun isImageUri(uri: Uri): Boolean {
        val name = uri.lastPathSegment ?: return false
        return name.substringAfterLast('.', "").lowercase() in imageExtensions
    }
}
