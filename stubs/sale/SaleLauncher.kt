// Stand-in for the billing library's sale screen: there is no sale to show, so it is only logged.
package sale

import android.app.Activity
import droid.AndroidLog

object SaleLauncher {
    fun open(activity: Activity, isForced: Boolean) {
        AndroidLog.log("SaleLauncher.open(), isForced=$isForced: no sale")
    }
}
