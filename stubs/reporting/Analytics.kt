// Stand-in for the analytics backend: values are kept in memory and logged.
package reporting

import android.util.Log

object Analytics {
    val userProperties = HashMap<String, String>()
    val events = ArrayList<Pair<String, Map<String, String>>>()

    fun setUserProperty(name: String, value: String) {
        userProperties[name] = value
    }

    fun logEvent(name: String, params: Map<String, String>) {
        Log.i("Analytics", "$name $params")
        events.add(name to HashMap(params))
    }
}
