package dialog

import android.app.AlertDialog
import app.main.MainFragment
import i18n.Translator

/**
 * Asks for a rating from 1 to 5 stars. A rating of at least [setMinStars] leads to the store
 * review; a lower one ends here.
 */
class FiveStarDialogController(private val fragment: MainFragment) {
    private var minStars = 5
    private var dialog: AlertDialog? = null

    fun setMinStars(value: Int) {
        minStars = value
    }

    fun open() {
        val ratings = Array(5) { "★".repeat(it + 1) }
        val dialog = AlertDialog.Builder(fragment.requireActivity())
            .setTitle(Translator.translate("Rate the app"))
            .setItems(ratings) { _, which ->
                if (which + 1 >= minStars) {
                    fragment.requestReview()
                }
            }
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
