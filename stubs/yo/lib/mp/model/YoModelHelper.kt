// Stand-in for the store pages: opens the app's page with a market:// link.
package yo.lib.mp.model

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import core.MpLog

object YoModelHelper {
    fun openStoreRatePage(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            MpLog.warn("No store app to open the rate page")
        }
    }
}
