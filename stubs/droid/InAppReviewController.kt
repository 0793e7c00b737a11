// Stand-in for the store's in-app review service: there is none here, so the fallback runs.
package droid

import android.app.Activity

class InAppReviewController {
    fun launch(activity: Activity, fallback: () -> Unit) {
        fallback()
    }
}
