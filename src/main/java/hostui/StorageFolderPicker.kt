package hostui

import android.content.Intent
import androidx.fragment.app.Fragment
import core.MpLog
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

/**
 * Lets the user pick the folder where landscapes are stored (Storage Access Framework). A picked
 * folder becomes the landscape storage folder; [onResult] then gets [Result.OK], otherwise
 * [Result.CANCELLED].
 */
class StorageFolderPicker(
    private val fragment: Fragment,
    private val activityResultController: ActivityResultController
) {
    val onResult = Signal()

    fun start(purpose: StoragePurpose) {
        MpLog.log("StorageFolderPicker.start(), purpose=$purpose")
        activityResultController.onResult.once { result: ActivityResultController.Result -> onPickResult(result) }
        activityResultController.start(fragment, Intent(Intent.ACTION_OPEN_DOCUMENT_TREE))
    }

    private fun onPickResult(result: ActivityResultController.Result) {
        val uri = result.data?.data
        if (!result.isOk || uri == null) {
            onResult.dispatch(Result.CANCELLED)
            return
        }
        // Keeps the access to the folder across restarts.
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        fragment.requireContext().contentResolver.takePersistableUriPermission(uri, flags)
        YoStorage.landscapeStorage.storageDirUri = uri.toString()
        onResult.dispatch(Result.OK)
    }

    enum class Result {
        OK,
        CANCELLED
    }
}
