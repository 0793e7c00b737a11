package help

import app.main.MainFragment
import rs.lib.mp.event.Signal

/**
 * The help popup over the main screen. Its close dispatches [getOnClose].
 */
class HelpController(fragment: MainFragment) {
    private val onClose = Signal()
    var isOpen = false
        private set

    fun getOnClose(): Signal = onClose

    fun open() {
        isOpen = true
    }

    fun close() {
        if (!isOpen) {
            return
        }
        isOpen = false
        onClose.dispatch()
    }

    fun dispose() {
        isOpen = false
        onClose.removeAll()
    }
}
