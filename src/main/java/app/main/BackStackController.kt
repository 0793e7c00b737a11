package app.main

/**
 * The locations visited through search, so that back returns to the previous one. The bottom
 * entry is never popped.
 */
class BackStackController(private val win: MainWindow) {
    private val stack = ArrayList<String>()

    fun push(locationId: String, isConfirmed: Boolean) {
        if (stack.isEmpty()) {
            win.getModel().getLocation().mainId?.let { stack.add(it) }
        }
        if (stack.lastOrNull() != locationId) {
            stack.add(locationId)
        }
        win.selectLocation(locationId, isConfirmed)
    }

    /**
     * Returns false when there is no previous location to go back to.
     */
    fun pop(): Boolean {
        if (stack.size < 2) {
            return false
        }
        stack.removeAt(stack.size - 1)
        win.selectLocation(stack.last(), true)
        return true
    }

    /**
     * Starts the stack over at [locationId], without selecting it.
     */
    fun restore(locationId: String) {
        stack.clear()
        stack.add(locationId)
    }

    /**
     * Selects [locationId] in place of the current entry; a null id selects nothing.
     */
    fun select(locationId: String?) {
        if (locationId == null) {
            return
        }
        if (stack.isNotEmpty()) {
            stack.removeAt(stack.size - 1)
        }
        stack.add(locationId)
        win.selectLocation(locationId, true)
    }

    fun dispose() {
        stack.clear()
    }
}
