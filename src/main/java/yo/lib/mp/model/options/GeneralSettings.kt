package yo.lib.mp.model.options

/**
 * Usage counters and timestamps (ms) kept by the app.
 */
object GeneralSettings {
    var activitySessionCount = 0L
    var activityStopTimestamp = 0L
    var launchCount = 0L
    var appDestroyTimestamp = 0L
}
