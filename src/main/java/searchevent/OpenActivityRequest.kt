package searchevent

/**
 * Asks the host to open a screen for [requestCode], with [params] as its extras.
 */
class OpenActivityRequest(val params: Params?, val requestCode: Int) {
    class Params(private val values: Map<String, Any?>) {
        fun getValues(): Map<String, Any?> = values
    }
}
