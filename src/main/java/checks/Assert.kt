/*
 * Throws IllegalStateException with the message when the condition is false.
 */
package checks

object Assert {
    @JvmStatic
    fun isTrue(value: Boolean, message: String) {
        check(value) { message }
    }
}
