/*
 * Writes info and error messages to the Android log, under the tag "yo" by default.
 */
package logging

import android.util.Log

object Logger {
    @JvmStatic
    fun info(message: String) {
        Log.i("yo", message)
    }

    @JvmStatic
    fun infoWithTag(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e("yo", message)
    }
}
