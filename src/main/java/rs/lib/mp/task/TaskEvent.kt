/*
 * The event that Task's start and finish signals carry, naming the task.
 */
package rs.lib.mp.task

import rs.lib.mp.event.Event

class TaskEvent(val task: Task) : Event()
