package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper
import core.RsRunnable

/**
 * Runs work on the thread of a looper, the main one by default. Each instance posts through its
 * own Handler, so [clear] drops only what was posted through this instance.
 */
class ThreadController(looper: Looper = Looper.getMainLooper()) {
    val handler = Handler(looper)

    fun isThread(): Boolean = Looper.myLooper() == handler.looper

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun postDelayed(block: () -> Unit, delayMs: Long) {
        handler.postDelayed(block, delayMs)
    }

    /**
     * Runs at once when called on this thread, otherwise posts.
     */
    fun execute(runnable: RsRunnable) {
        if (isThread()) {
            runnable.run()
            return
        }
        handler.post { runnable.run() }
    }

    fun clear(all: Boolean) {
        if (all) {
            handler.removeCallbacksAndMessages(null)
        }
    }

    fun assertThread() {
        check(isThread()) { "Wrong thread: " + Thread.currentThread().name }
    }

    fun checkThread() {
        assertThread()
    }
}
