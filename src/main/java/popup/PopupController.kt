package popup

import android.widget.PopupWindow

/**
 * A popup shown over the main window.
 */
class PopupController(private val popup: PopupWindow) {
    fun dispose() {
        popup.dismiss()
    }
}
