package hostui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * Routes activity results by request code. A code given to [register] goes to its one listener;
 * activities opened with [start] share [START_REQUEST_CODE] and report to [onResult]. Both get a
 * [Result].
 */
class ActivityResultController {
    val onResult = Signal()
    private val listeners = HashMap<Int, EventListener>()

    /**
     * Keeps one listener per code: registering a code again replaces its listener.
     */
    fun register(code: Int, listener: EventListener) {
        listeners[code] = listener
    }

    /**
     * Throws ActivityNotFoundException when nothing handles [intent].
     */
    fun start(fragment: Fragment, intent: Intent) {
        startForResult(START_REQUEST_CODE, fragment, intent)
    }

    @Suppress("DEPRECATION")
    fun startForResult(code: Int, fragment: Fragment, intent: Intent) {
        fragment.startActivityForResult(intent, code)
    }

    /**
     * Returns true when the result went to a registered listener or to [onResult].
     */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, args: Array<Any?>): Boolean {
        val result = Result(resultCode, data, args)
        val listener = listeners[requestCode]
        if (listener != null) {
            listener.onEvent(result)
            return true
        }
        if (requestCode == START_REQUEST_CODE) {
            onResult.dispatch(result)
            return true
        }
        return false
    }

    fun dispose() {
        listeners.clear()
        onResult.removeAll()
    }

    class Result(val resultCode: Int, val data: Intent?, val args: Array<Any?>) {
        val isOk: Boolean
            get() = resultCode == Activity.RESULT_OK
    }

    companion object {
        private const val START_REQUEST_CODE = 1
    }
}
