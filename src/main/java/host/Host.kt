package host

import core.RsRunnable
import droid.InAppReviewController
import yo.lib.mp.model.YoModel

/**
 * The app host: the model, the alarm monitor and host-wide state.
 */
object Host {
    var isOngoingNotificationLocationRequested = false
    val reviewControllerFactory = ReviewControllerFactory()
    private var startupError: Exception? = null
    private val alarmMonitor = AlarmMonitor()

    fun getModel(): YoModel = YoModel

    /** The error that kept the host from starting, or null. */
    fun getStartupError(): Exception? = startupError

    fun setStartupError(error: Exception?) {
        startupError = error
    }

    fun getAlarmMonitor(): AlarmMonitor = alarmMonitor

    /**
     * The host is loaded before any screen starts, so the runnable runs at once.
     */
    fun runWhenLoaded(runnable: RsRunnable) {
        runnable.run()
    }

    class ReviewControllerFactory {
        fun create(): InAppReviewController = InAppReviewController()
    }
}
