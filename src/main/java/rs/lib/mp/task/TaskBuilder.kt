/*
 * Produces a Task through build, so a task can be made later.
 */
package rs.lib.mp.task

interface TaskBuilder {
    fun build(): Task
}
