/*
 * Process-wide mutable mode flags; isTestSubscriptions is written only through
 * setTestSubscriptions.
 */
package core

object AppFlags {
    var isTvMode = false
    var isDebugBuild = false
    var isInternalBuild = false
    var isDreamMode = false
    var isWallpaperMode = false
    var isTestSubscriptions = false
        private set

    fun setTestSubscriptions(value: Boolean) {
        isTestSubscriptions = value
    }
}
