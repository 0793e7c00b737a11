/*
 * A repeating timer on a ThreadController's handler. Each tick reschedules before dispatching
 * onTick, so repeatCount 3 gives three ticks. Only ticks 1 and 2 post a next one.
 */
package chrono

import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController

/**
 * Ticks every [delayMs] milliseconds on the main thread, [repeatCount] times (0 = without end).
 */
class Timer(private val delayMs: Long, private val repeatCount: Int) {
    val onTick = Signal()
    private val thread = ThreadController()
    private var tickCount = 0
    private val tick = Runnable {
        tickCount++
        if (repeatCount == 0 || tickCount < repeatCount) {
            schedule()
        }
        onTick.dispatch()
    }

    fun start() {
        tickCount = 0
        schedule()
    }

    fun stop() {
        thread.handler.removeCallbacks(tick)
    }

    private fun schedule() {
        // Removing first keeps at most one tick pending, even when start is called twice.
        thread.handler.removeCallbacks(tick)
        thread.handler.postDelayed(tick, delayMs)
    }
}
