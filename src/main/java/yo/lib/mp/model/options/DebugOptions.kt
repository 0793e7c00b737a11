/*
 * Holds a debug flag for splash ads, off by default.
 */
package yo.lib.mp.model.options

object DebugOptions {
    var isSplashAdsDisabled = false
}
