// Stand-in for the crash-reporting backend: reports go to the log and the last one is kept.
package reporting

import android.util.Log

object CrashReporter {
    val bools = HashMap<String, Boolean>()
    var lastReported: Throwable? = null
        private set

    fun setBool(key: String, value: Boolean) {
        bools[key] = value
    }

    fun report(e: Throwable) {
        Log.e("CrashReporter", "report", e)
        lastReported = e
    }
}
