// Stand-in for the exit ad: no ad is loaded, the dialog only confirms the exit.
package yo.app.view.ads

import android.app.AlertDialog
import app.main.MainFragment
import i18n.Translator
import ru.vadj.mod

class ExitAdController(private val fragment: MainFragment) {
    private var dialog: AlertDialog? = null

    /**
     * The ad would be preloaded here.
     */
    fun start() {
    }

    fun openDialog() {
        val activity = fragment.requireActivity()
        val dialog = AlertDialog.Builder(activity)
            .setMessage(Translator.translate("Exit?"))
            .setPositiveButton("OK") { _, _ -> (activity as mod).exitApp() }
            .setNegativeButton(Translator.translate("Cancel"), null)
            .create()
        this.dialog = dialog
        dialog.show()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
