package thumbnails

object NativeLandscapeThumbnails {
    private const val PREFIX = "com.yowindow."

    /**
     * The bundled thumbnail of a native landscape, or null for any other id.
     */
    fun resolveUrl(landscapeId: String): String? {
        if (!landscapeId.startsWith(PREFIX)) {
            return null
        }
        return "file:///android_asset/landscape/" + landscapeId.removePrefix(PREFIX) + "/thumb.jpg"
    }
}
