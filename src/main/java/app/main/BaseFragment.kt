package app.main

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Holds the disposed and paused flags of a screen fragment, and the activity callbacks that
 * Fragment lacks: the host activity forwards them here.
 */
open class BaseFragment : Fragment() {
    private var disposed = false
    private var paused = false

    fun isDisposed(): Boolean = disposed

    fun setDisposed(value: Boolean) {
        disposed = value
    }

    fun isPaused(): Boolean = paused

    fun setPaused(value: Boolean) {
        paused = value
    }

    /**
     * Returns true when back was consumed; false lets the activity handle it.
     */
    open fun onBackPressed(): Boolean = false

    open fun onNewIntent(intent: Intent) {}

    open fun onPostResume() {}

    open fun onWindowFocusChanged(hasFocus: Boolean) {}
}
