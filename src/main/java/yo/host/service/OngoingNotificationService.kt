package yo.host.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Keeps the ongoing weather notification up to date.
 */
class OngoingNotificationService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmField
        var debug = false
    }
}
