package rs.lib.mp.task

import core.Threads
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController

/**
 * A unit of work that starts, runs and finishes once. Subclasses do their work in [doStart] and
 * call [done] when it is over; by default a task finishes as soon as it starts. A cancelled task
 * finishes too, with [isCancelled] true. Both signals carry a [TaskEvent].
 */
open class Task {
    val onStartSignal = Signal()
    val onFinishSignal = Signal()
    var threadController: ThreadController = Threads.getMain()
    var isRunning = false
        private set
    var isFinished = false
        private set
    private var cancelled = false

    fun isCancelled(): Boolean = cancelled

    fun start() {
        if (isRunning || isFinished) return
        isRunning = true
        onStartSignal.dispatch(TaskEvent(this))
        doStart()
    }

    fun cancel() {
        if (isFinished || cancelled) return
        cancelled = true
        doCancel()
        done()
    }

    protected open fun doStart() {
        done()
    }

    protected open fun doCancel() {}

    protected fun done() {
        if (isFinished) return
        isRunning = false
        isFinished = true
        onFinishSignal.dispatch(TaskEvent(this))
    }
}
