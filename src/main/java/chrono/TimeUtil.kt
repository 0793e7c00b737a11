/*
 * Time helpers in milliseconds, pinned to GMT. now reads the system clock. createGmt builds
 * midnight through a cleared GMT Calendar. toGmt returns its input unchanged. formatGmt prints
 * yyyy-MM-ddTHH:mm:ssZ in GMT.
 */
package chrono

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object TimeUtil {
    private val GMT = TimeZone.getTimeZone("GMT")

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /**
     * Midnight GMT of the given day; [month] counts from 1.
     */
    @JvmStatic
    fun createGmt(year: Int, month: Int, day: Int): Long {
        val calendar = Calendar.getInstance(GMT)
        // Clearing zeroes the hour, minute, second and millisecond that set() leaves alone.
        calendar.clear()
        calendar.set(year, month - 1, day)
        return calendar.timeInMillis
    }

    @JvmStatic
    fun toGmt(timeMs: Long): Long = timeMs

    @JvmStatic
    fun formatGmt(gmt: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = GMT
        return format.format(gmt)
    }
}
