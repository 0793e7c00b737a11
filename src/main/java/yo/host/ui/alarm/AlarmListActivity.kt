/*
 * Declares the alarm list screen; its static open starts it from another activity and passes the
 * optional alarm uri as the intent data.
 */
package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.net.Uri

class AlarmListActivity : Activity() {
    companion object {
        /**
         * [uri] names the alarm to show, if any.
         */
        @JvmStatic
        fun open(activity: Activity, uri: Uri?) {
            val intent = Intent(activity, AlarmListActivity::class.java)
            intent.data = uri
            activity.startActivity(intent)
        }
    }
}
