// Stand-in for the analytics backend as the landscape card reaches it: the same as reporting.Analytics.
package analytics

object Analytics {
    fun logEvent(name: String, params: Map<String, String>) {
        reporting.Analytics.logEvent(name, params)
    }
}
