package rs.lib.mp.event

/**
 * A dispatched event. A listener sets [consumed] to tell the dispatcher that it handled the event.
 */
open class Event {
    var consumed = false
}
