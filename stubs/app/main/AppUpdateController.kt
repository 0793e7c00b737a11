// Stand-in for the store's in-app update service: there is none here, so an update fails at once and the store page is the way to update.
package app.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import core.MpLog
import rs.lib.mp.RsError

class AppUpdateController(fragment: MainFragment) {
    /**
     * [type] is 0 for a flexible update and 1 for an immediate one. [callback] gets the error.
     */
    fun startUpdate(type: Int, callback: (RsError?) -> Unit) {
        MpLog.log("AppUpdateController.startUpdate(), type=$type")
        callback(RsError("update_unavailable", "No in-app update service"))
    }

    /**
     * The result of the update flow (request 18); none is started here.
     */
    fun onActivityResult(resultCode: Int) {
        MpLog.log("AppUpdateController.onActivityResult(), resultCode=$resultCode")
    }

    fun onResume() {}

    fun dispose() {}

    companion object {
        /**
         * Opens the app's page in the store app, or on the store's web site without one.
         */
        fun openStorePage(fragment: Fragment) {
            val packageName = fragment.requireContext().packageName
            try {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
}
