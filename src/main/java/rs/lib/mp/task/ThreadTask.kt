package rs.lib.mp.task

import rs.lib.mp.thread.ThreadController

/**
 * Builds the inner task on the given thread, runs it there and finishes with it.
 */
class ThreadTask(private val thread: ThreadController, private val builder: () -> Task) : Task() {
    override fun doStart() {
        thread.post {
            val task = builder()
            task.onFinishSignal.once { done() }
            task.start()
        }
    }
}
