package rs.lib.mp.file

import rs.lib.mp.task.Task

/**
 * Holds the task that stands for the app's running file I/O: it signals when I/O starts and when
 * it ends.
 */
object FileTasks {
    private val currentTask = Task()

    fun getCurrentTask(): Task = currentTask
}
