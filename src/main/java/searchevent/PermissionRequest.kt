package searchevent

/**
 * Asks the host for the location permission. The grant results go back to [callback].
 */
class PermissionRequest(private val callback: (IntArray) -> Unit) {
    fun onResult(grantResults: IntArray) {
        callback(grantResults)
    }
}
