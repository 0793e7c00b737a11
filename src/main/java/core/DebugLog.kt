/*
 * Writes debug-level Logcat messages, under the tag "yo" unless a tag is given.
 */
package core

import android.util.Log

object DebugLog {
    @JvmStatic
    fun debug(message: String) {
        Log.d("yo", message)
    }

    @JvmStatic
    fun debugWithTag(tag: String, message: String) {
        Log.d(tag, message)
    }
}
