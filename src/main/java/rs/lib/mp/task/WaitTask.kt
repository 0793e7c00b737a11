/*
 * Posts one stored Runnable after the delay; keeping that instance lets cancel remove it before it
 * calls done.
 */
package rs.lib.mp.task

/**
 * Finishes [delayMs] milliseconds after it starts.
 */
class WaitTask(private val delayMs: Long) : Task() {
    private val finish = Runnable { done() }

    override fun doStart() {
        threadController.handler.postDelayed(finish, delayMs)
    }

    override fun doCancel() {
        threadController.handler.removeCallbacks(finish)
    }
}
