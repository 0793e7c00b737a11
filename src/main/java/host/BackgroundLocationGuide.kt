package host

import android.Manifest
import android.app.AlertDialog
import compat.PermissionCallback
import core.MpLog
import i18n.Translator
import permission.PermissionUiController
import rs.lib.mp.event.Signal
import util.PermissionUtil

/**
 * Explains why background location is needed and asks for it. [onClose] is dispatched when the
 * dialog goes away, but not after [dispose].
 */
class BackgroundLocationGuide(
    private val permissionUiController: PermissionUiController,
    private val requestCode: Int
) {
    val onClose = Signal()
    private var message = ""
    private var dialog: AlertDialog? = null

    fun setMessage(message: String) {
        this.message = message
    }

    fun show() {
        val builder = AlertDialog.Builder(permissionUiController.fragment.requireActivity())
        builder.setMessage(message)
        builder.setPositiveButton(Translator.translate("Allow")) { _, _ -> requestPermission() }
        builder.setOnDismissListener { onClose.dispatch() }
        dialog = builder.show()
    }

    fun dispose() {
        // The dismiss below reports asynchronously, so the listeners go first.
        onClose.removeAll()
        dialog?.dismiss()
        dialog = null
    }

    private fun requestPermission() {
        val permissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        permissionUiController.requestPermissions(requestCode, permissions, object : PermissionCallback {
            override fun onResult(grantResults: IntArray) {
                MpLog.log("Background location granted=" + (grantResults.isNotEmpty() && PermissionUtil.allGranted(grantResults)))
            }
        })
    }
}
