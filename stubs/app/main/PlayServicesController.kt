// Stand-in for Google Play services: there is no services client here, so it only records whether the screen is started.
package app.main

import core.MpLog

class PlayServicesController(fragment: MainFragment) {
    private var isStarted = false

    fun onStart() {
        isStarted = true
        MpLog.log("PlayServicesController.onStart()")
    }

    fun onStop() {
        isStarted = false
    }

    fun dispose() {
        isStarted = false
    }
}
