/*
 * An error id with an optional message, printed as "id: message" or id.
 */
package rs.lib.mp

class RsError(val id: String, val message: String? = null) {
    override fun toString(): String = if (message != null) "$id: $message" else id
}
