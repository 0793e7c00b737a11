package yo.lib.mp.model.landscape

/**
 * Tells what kind of landscape an id or url names.
 */
object LandscapeInfo {
    /** Landscapes that ship with the app have ids with this prefix. */
    private const val NATIVE_PREFIX = "com.yowindow."

    /** A landscape on the landscape server. */
    fun isRemote(url: String): Boolean = LandscapeServer.isLandscapeUrl(url)

    fun isNative(url: String): Boolean = url.startsWith(NATIVE_PREFIX)

    fun isContentUrl(url: String): Boolean = url.startsWith("content:")

    fun isLocal(url: String): Boolean = url.startsWith("file:")
}
