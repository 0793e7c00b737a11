/*
 * Tests that ThrottledTask runs at most its limit of queued tasks at a time, starting waiting ones
 * in queue order as others finish. ManualTask never ends by itself, so each test decides exactly
 * when every task finishes.
 */
package rs.lib.mp.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThrottledTaskTest {

    private class ManualTask : Task() {
        /**
         * doStart does nothing, so the task stays running until finish calls done.
         */
        override fun doStart() {}

        fun finish() = done()
    }

    @Test
    fun runsAtMostTheLimitAndStartsWaitingTasksInOrder() {
        val throttled = ThrottledTask(2)
        val tasks = List(4) { ManualTask() }
        tasks.forEach { throttled.enqueue(it) }
        assertFalse(tasks[0].isRunning)
        throttled.start()
        // Enqueuing starts nothing; start runs the first two tasks up to the limit.
        assertEquals(listOf(true, true, false, false), tasks.map { it.isRunning })
        tasks[1].finish()
        assertEquals(listOf(true, false, true, false), tasks.map { it.isRunning })
        tasks[0].finish()
        assertTrue(tasks[3].isRunning)
        tasks[2].finish()
        // The throttled task finishes only after its last queued task does.
        assertFalse(throttled.isFinished)
        tasks[3].finish()
        assertTrue(throttled.isFinished)
    }

    @Test
    fun skipsTasksCancelledWhileWaitingAndStartsNoneOnceCancelled() {
        val throttled = ThrottledTask(1)
        val tasks = List(4) { ManualTask() }
        tasks.forEach { throttled.enqueue(it) }
        throttled.start()
        tasks[1].cancel()
        tasks[0].finish()
        // Task 1 was cancelled while it was waiting, so it is skipped and task 2 starts next.
        assertTrue(tasks[2].isRunning)
        throttled.cancel()
        // Cancelling the throttled task leaves task 3 unstarted and marks the throttled task
        // finished.
        assertEquals(listOf(false, true), listOf(tasks[3].isRunning, throttled.isFinished))
    }
}
