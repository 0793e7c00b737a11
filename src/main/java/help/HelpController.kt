/*
 * Tracks whether the help dialog is open and reports its end once. Dismissing the dialog calls
 * close, which dispatches onClose only while open. dispose sets isOpen false and clears the
 * listeners before dismissing, so that dismiss dispatches nothing.
 */
package help

import android.app.AlertDialog
import app.main.MainFragment
import i18n.Translator
import rs.lib.mp.event.Signal

/**
 * The help popup over the main screen. Its close dispatches [getOnClose].
 */
class HelpController(private val fragment: MainFragment) {
    private val onClose = Signal()
    private var dialog: AlertDialog? = null
    var isOpen = false
        private set

    fun getOnClose(): Signal = onClose

    fun open() {
        isOpen = true
        val dialog = AlertDialog.Builder(fragment.requireActivity())
            .setTitle(Translator.translate("Help"))
            .setPositiveButton(Translator.translate("Close"), null)
            .create()
        dialog.setOnDismissListener { close() }
        this.dialog = dialog
        dialog.show()
    }

    fun close() {
        // Stops a second dispatch when close runs both directly and from the dismiss listener.
        if (!isOpen) {
            return
        }
        isOpen = false
        dialog = null
        onClose.dispatch()
    }

    fun dispose() {
        isOpen = false
        onClose.removeAll()
        dialog?.dismiss()
        dialog = null
    }
}
