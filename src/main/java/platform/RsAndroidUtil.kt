/*
 * Stateless Android helpers for notification and channel checks, the app-settings intent, package
 * lookup, TV and D-pad detection, and query-string parsing. Each call reads system state afresh,
 * so results follow changes the user makes in settings.
 */
package platform

import android.app.Activity
import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object RsAndroidUtil {
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * False when notifications are off, or the channel is missing or blocked.
     */
    fun isNotificationChannelEnabled(context: Context, channelId: String): Boolean {
        if (!areNotificationsEnabled(context)) {
            return false
        }
        // Channels exist only from Android 8.0; below it, the app-wide switch alone decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel that was never created counts as disabled, as does one the user set to no
        // importance.
        val channel = manager.getNotificationChannel(channelId) ?: return false
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    /**
     * Opens the system screen of this app's details, where its permissions are set.
     */
    fun createAppSettingsIntent(activity: Activity): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    }

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Flag 0 asks for no extra info; only whether the lookup succeeds matters.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isTv(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Splits "a=b&c=d" into its pairs; a name without "=" gets "". The query is taken as already
     * decoded, as Uri.getQuery() gives it.
     */
    fun parseQuery(query: String?): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        if (query.isNullOrEmpty()) {
            return result
        }
        for (pair in query.split("&")) {
            if (pair.isEmpty()) {
                continue
            }
            // Example: "a=1&&b&c=x=y" gives a to "1", b to "" and c to "x=y", because empty pairs
            // are skipped and only the first "=" splits.
            val index = pair.indexOf('=')
            if (index == -1) {
                result[pair] = ""
            } else {
                // A repeated name keeps its last value but its first position in the map.
                result[pair.substring(0, index)] = pair.substring(index + 1)
            }
        }
        return result
    }

    fun hasDpad(): Boolean {
        // Reads the system-wide configuration rather than an activity's, so it reflects the
        // device's navigation hardware.
        return Resources.getSystem().configuration.navigation == Configuration.NAVIGATION_DPAD
    }
}
