package platform

import android.widget.Toast

object ToastUtil {
    /**
     * Turns a duration in milliseconds into the nearest toast length: longer than the short
     * toast's 2 s is long.
     */
    fun toLength(duration: Int): Int = if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
}
