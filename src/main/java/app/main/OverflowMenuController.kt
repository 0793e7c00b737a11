package app.main

import yo.host.ui.alarm.AlarmListActivity

/**
 * The actions of the main screen's overflow menu.
 */
class OverflowMenuController(private val fragment: MainFragment) {
    fun openAlarmClock() {
        AlarmListActivity.open(fragment.requireActivity(), null)
    }

    fun dispose() {}
}
