package weatherreport

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import i18n.Translator
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager

/**
 * Asks the user which weather it is now and sends it. [isSent] tells, once dismissed, that it
 * was sent.
 */
class ReportWeatherDialog : DialogFragment() {
    var onDismissListener: DialogInterface.OnDismissListener? = null
    var isSent = false
        private set
    private var selected = -1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val labels = UserWeather.ids.map { UserWeather.getDescriptionForId(it) }.toTypedArray()
        return AlertDialog.Builder(requireActivity())
            .setTitle(Translator.translate("What is the weather now?"))
            .setSingleChoiceItems(labels, selected) { _, which -> selected = which }
            .setPositiveButton(Translator.translate("Send")) { _, _ -> send() }
            .setNegativeButton(Translator.translate("Cancel"), null)
            .create()
    }

    /**
     * Sending without a choice sends nothing.
     */
    private fun send() {
        if (selected == -1) {
            return
        }
        WeatherManager.userWeather.weatherId = UserWeather.ids[selected]
        isSent = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
        // Counted after the listener, so that it sees only the reports sent before this one.
        if (isSent) {
            UserWeatherOptions.reportCount++
        }
    }
}
