/*
 * Writes messages to the Android log at info, warning or error level, under the tag "yo" unless a
 * tag is given; logFormat runs String.format first.
 */
package droid

import android.util.Log

object AndroidLog {
    private const val TAG = "yo"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logTagged(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun logFormat(tag: String, format: String, vararg args: Any?) {
        Log.i(tag, String.format(format, *args))
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun severe(message: String) {
        Log.e(TAG, message)
    }
}
