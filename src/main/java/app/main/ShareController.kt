/*
 * Builds an ACTION_SEND text intent holding the app name and a link on the model's root domain,
 * and starts it wrapped in a chooser with a translated title. After dispose, share does nothing.
 */
package app.main

import android.content.Intent
import i18n.Translator
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * Shares a link to the app as text, through the system chooser.
 */
class ShareController(private val fragment: MainFragment) {
    private var isDisposed = false

    fun share() {
        if (isDisposed) {
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.app_name) + " https://" + YoModel.getRootDomain())
        fragment.startActivity(Intent.createChooser(intent, Translator.translate("Share")))
    }

    fun dispose() {
        isDisposed = true
    }
}
