package app.main

import android.content.Intent
import core.MpLog
import yo.weather.ui.mp.WeatherAlertActivity

/**
 * Opens what a tapped notification points at. A weather-alert notification carries "alertId" (and
 * "locationId") and opens that alert; any other notification just brings up the main screen.
 */
class NotificationIntentController(private val fragment: MainFragment) {
    private var isDisposed = false

    fun handleIntent(intent: Intent) {
        if (isDisposed) {
            return
        }
        MpLog.log("NotificationIntentController.handleIntent(), action=" + intent.action)
        val alertId = intent.getStringExtra("alertId") ?: return
        fragment.onBeforeNativeWindowOpen()
        val alertIntent = Intent(fragment.requireActivity(), WeatherAlertActivity::class.java)
        alertIntent.putExtra("alertId", alertId)
        alertIntent.putExtra("locationId", intent.getStringExtra("locationId"))
        fragment.activityResultController.onResult.once { fragment.onAfterNativeActivityClosed() }
        fragment.activityResultController.start(fragment, alertIntent)
    }

    fun dispose() {
        isDisposed = true
    }
}
