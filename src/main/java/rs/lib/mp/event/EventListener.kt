/*
 * Receives a dispatched value; Signal calls onEvent with whatever dispatch gets.
 */
package rs.lib.mp.event

interface EventListener {
    fun onEvent(value: Any?)
}
