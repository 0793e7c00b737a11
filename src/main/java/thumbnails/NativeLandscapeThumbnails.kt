package thumbnails

import yo.lib.mp.model.landscape.LandscapeInfo

object NativeLandscapeThumbnails {
    /**
     * The bundled thumbnail of a native landscape, named by the last part of its id, or null for
     * any other id.
     */
    fun resolveUrl(landscapeId: String): String? {
        if (!LandscapeInfo.isNative(landscapeId)) {
            return null
        }
        return "file:///android_asset/landscape/" + landscapeId.substringAfterLast('.') + "/thumb.jpg"
    }
}
