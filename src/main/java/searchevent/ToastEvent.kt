package searchevent

/**
 * A toast to show, [duration] in milliseconds.
 */
class ToastEvent(val text: CharSequence, val duration: Int)
