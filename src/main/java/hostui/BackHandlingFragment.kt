package hostui

/**
 * A fragment that may consume back before the main screen handles it.
 */
interface BackHandlingFragment {
    fun onBackPressed(): Boolean
}
