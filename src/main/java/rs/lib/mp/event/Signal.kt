package rs.lib.mp.event

/**
 * Calls its listeners on [dispatch]. A listener is an [EventListener] or a Kotlin function: one
 * without parameters is called with nothing, one with a parameter is called with the value.
 */
class Signal {
    private val listeners = ArrayList<Any>()
    private val onceListeners = HashSet<Any>()

    fun add(listener: EventListener) {
        listeners.add(listener)
    }

    fun add(listener: Function<Unit>) {
        listeners.add(listener)
    }

    fun once(listener: Function<Unit>) {
        listeners.add(listener)
        onceListeners.add(listener)
    }

    fun remove(listener: Any) {
        listeners.remove(listener)
        onceListeners.remove(listener)
    }

    fun removeAll() {
        listeners.clear()
        onceListeners.clear()
    }

    fun hasListeners(): Boolean = listeners.isNotEmpty()

    /**
     * Iterates a copy, so a listener may add or remove listeners while it is called.
     */
    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: Any? = null) {
        for (listener in ArrayList(listeners)) {
            if (!listeners.contains(listener)) continue
            if (onceListeners.remove(listener)) listeners.remove(listener)
            when (listener) {
                is EventListener -> listener.onEvent(value)
                is Function0<*> -> (listener as () -> Unit)()
                is Function1<*, *> -> (listener as (Any?) -> Unit)(value)
            }
        }
    }
}
