package splash

import android.view.View
import rs.lib.mp.event.Signal

/**
 * Fades the splash view out; [onFinish] dispatches when the fade is over.
 */
class SplashHideAnimation(private val view: View) {
    val onFinish = Signal()

    fun start() {
        view.animate().alpha(0f).setDuration(300L).withEndAction { onFinish.dispatch() }.start()
    }
}
