/*
 * An event that names the task it concerns, as on finish or progress.
 */
package rs.lib.mp.task

import rs.lib.mp.event.Event

class TaskEvent(type: String, private val task: Task) : Event(type) {
    fun getTask(): Task = task
}
