package app.main

/**
 * Drives the landscape organizer, which the main window shows. The lifecycle hooks have nothing
 * to keep in step: the organizer's state lives in the window.
 */
class LandscapeOrganizerController(val host: MainFragment) {
    fun onLandscapeUpdated() {}

    fun onStart() {}

    fun onAppReady() {}

    fun restoreState() {}

    /**
     * Closes the organizer when it is open.
     */
    fun onBackPressed(): Boolean {
        if (!host.win.isLandscapeOrganizerOpen()) {
            return false
        }
        host.win.closeLandscapeOrganizer()
        return true
    }

    fun dispose() {}
}
