package dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * Tells that the app cannot start because [name], a library or a resource, is missing. OK closes
 * the activity.
 */
object LoadErrorDialog {
    fun create(activity: Activity, name: String): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("The app cannot be launched")
            .setMessage("\"$name\" is missing.\nProbably your Android software was modified")
            .setPositiveButton("OK") { _, _ -> activity.finish() }
            .setCancelable(false)
            .create()
    }
}
