package permission

import androidx.fragment.app.Fragment
import compat.PermissionCallback

/**
 * Asks for runtime permissions through [fragment] and hands each answer to the callback given
 * with its request code.
 */
class PermissionUiController(val fragment: Fragment) {
    private val callbacks = HashMap<Int, PermissionCallback>()

    @Suppress("DEPRECATION")
    fun requestPermissions(code: Int, permissions: Array<String>, callback: PermissionCallback) {
        callbacks[code] = callback
        fragment.requestPermissions(permissions, code)
    }

    /**
     * True for a code this controller asked with and still waits on.
     */
    fun isOwnRequest(code: Int): Boolean = callbacks.containsKey(code)

    fun onRequestPermissionsResult(code: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = callbacks.remove(code) ?: return
        callback.onResult(grantResults)
    }

    fun dispose() {
        callbacks.clear()
    }
}
