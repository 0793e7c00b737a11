package rs.lib.mp.task

import rs.lib.mp.event.EventListener

/**
 * Runs its child tasks together. [children] holds the children that have not finished yet; the
 * whole finishes when the last of them has.
 */
open class CompositeTask : Task() {
    val children = ArrayList<Task>()

    private val childFinishListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val child = (value as TaskEvent).task
            children.remove(child)
            doChildFinish(child)
            if (isRunning && children.isEmpty()) {
                done()
            }
        }
    }

    /**
     * Adds a child, started at once when this task is running. An optional child, like any other,
     * is awaited before the whole finishes.
     */
    fun add(task: Task, isOptional: Boolean) {
        children.add(task)
        task.onFinishSignal.add(childFinishListener)
        if (isRunning) {
            task.start()
        }
    }

    protected open fun doChildFinish(childTask: Task) {}

    override fun doStart() {
        if (children.isEmpty()) {
            done()
            return
        }
        ArrayList(children).forEach { it.start() }
    }

    override fun doCancel() {
        ArrayList(children).forEach { it.cancel() }
    }
}
