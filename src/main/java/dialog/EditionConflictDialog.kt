package dialog

import android.app.Activity
import android.app.AlertDialog
import i18n.Translator

/**
 * Tells that both editions of the app are installed.
 */
object EditionConflictDialog {
    fun create(activity: Activity): AlertDialog {
        return AlertDialog.Builder(activity)
            .setMessage(Translator.translate("Both the free and the full edition of the app are installed. Please remove one of them."))
            .setPositiveButton("OK", null)
            .create()
    }
}
