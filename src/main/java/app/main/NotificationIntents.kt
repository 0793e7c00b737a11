package app.main

import android.content.Intent

/**
 * The app's own notifications open the main screen with an action starting with
 * "yo.activity.NOTIFICATION", e.g. "yo.activity.NOTIFICATION_WEATHER_ALERT".
 */
object NotificationIntents {
    private const val ACTION_PREFIX = "yo.activity.NOTIFICATION"

    fun isNotificationIntent(intent: Intent): Boolean = intent.action?.startsWith(ACTION_PREFIX) == true
}
