package host

import rs.lib.mp.event.Signal

/**
 * Tells listeners when an alarm starts ringing; [isActive] while a screen that can show it is
 * started.
 */
class AlarmMonitor {
    val onAlarmStart = Signal()
    var isActive = false
}
