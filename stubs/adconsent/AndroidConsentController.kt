// Stand-in for the ad SDK's consent form: no ad partner asks for consent here.
package adconsent

import androidx.fragment.app.Fragment
import droid.AndroidLog
import rs.lib.mp.task.Task

class AndroidConsentController {
    fun isConsentRequired(): Boolean = false

    fun showConsentForm(fragment: Fragment) {
        AndroidLog.log("AndroidConsentController.showConsentForm(): no consent form")
    }

    /**
     * The consent info load, null as nothing loads.
     */
    fun getLoadTask(): Task? = null
}
