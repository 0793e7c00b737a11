/*
 * Recognizes intents opened from push notifications by their action and origin extra.
 */
package app.main

import android.content.Intent

object PushIntentUtils {
    const val TITLE_KEY = "title"
    const val MESSAGE_KEY = "message"
    const val ID_KEY = "id"
    const val ORIGIN_KEY = "origin"
    const val NOTIFICATION_ORIGIN = "firebase-notification"

    /**
     * Both checks must pass: ACTION_MAIN and an origin extra equal to NOTIFICATION_ORIGIN.
     */
    @JvmStatic
    fun isPushIntent(intent: Intent): Boolean {
        return ((intent.action == Intent.ACTION_MAIN) &&
                (intent.getStringExtra(ORIGIN_KEY) == NOTIFICATION_ORIGIN))
    }
}
