package rs.lib.mp.task

/**
 * Runs at most [concurrencyLimit] child tasks at once; further tasks wait
 * and are started in order as running children finish.
 */
class ThrottledTask(private val concurrencyLimit: Int) : CompositeTask() {

    private val waitingTasks = ArrayList<Task>()

    override fun doChildFinish(childTask: Task) {
        // A task cancelled while waiting is dropped, and a cancelled whole starts no more tasks.
        waitingTasks.removeAll { it.isFinished }
        if (isCancelled() || waitingTasks.isEmpty()) return
        // Each finished child frees one slot, so exactly one waiting task starts, taking the
        // oldest first to keep enqueue order.
        add(waitingTasks.removeAt(0), false)
    }

    fun enqueue(task: Task) {
        threadController.checkThread()
        // At the limit the task is parked and started later from doChildFinish.
        if (children.size >= concurrencyLimit) {
            waitingTasks.add(task)
            return
        }
        add(task, false)
    }
}
