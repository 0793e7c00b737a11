package lists

object ListUtils {
    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    @JvmStatic
    fun first(list: List<*>): Any? = list[0]
}
