/*
 * An event that carries one value of any type, possibly null.
 */
package rs.lib.mp.event

class ValueEvent(val value: Any?) : Event()
