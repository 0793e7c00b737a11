package app.main

import android.content.Intent
import reporting.Analytics

/**
 * Reports how the main screen is opened and when it is ready.
 */
class StatisticsController(fragment: MainFragment) {
    private var isDisposed = false

    fun onIntent(intent: Intent) {
        val action = intent.action
        if (isDisposed || action == null) {
            return
        }
        Analytics.logEvent("intent", hashMapOf("action" to action))
    }

    fun onAppReady() {
        if (isDisposed) {
            return
        }
        Analytics.logEvent("app_ready", HashMap())
    }

    fun dispose() {
        isDisposed = true
    }
}
