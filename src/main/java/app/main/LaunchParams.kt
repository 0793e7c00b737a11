package app.main

import android.content.Intent
import android.os.Bundle
import yo.activity.YoActivityInputException

/**
 * What a launch intent asks the main window to show, read from its extras:
 * - "localDay", "localTime": the moment's day or time in ms, a Long or a numeric String; 0 or absent means unset;
 * - "locationId": the location to select, a non-blank String;
 * - "live": true to show the live moment.
 */
@Suppress("DEPRECATION")
class LaunchParams {
    var localDay = 0L
        private set
    var localTime = 0L
        private set
    var locationId: String? = null
        private set
    var isLive = false
        private set

    /**
     * Throws YoActivityInputException on a value of the wrong kind; the values read before it are kept.
     */
    fun readIntent(intent: Intent) {
        val extras = intent.extras ?: return
        localDay = readTime(extras, "localDay")
        localTime = readTime(extras, "localTime")
        val id = extras.get("locationId")
        if (id != null && (id !is String || id.isBlank())) {
            throw YoActivityInputException("Bad locationId: $id")
        }
        locationId = id as String?
        isLive = extras.getBoolean("live", false)
    }

    private fun readTime(extras: Bundle, key: String): Long {
        val value = when (val raw = extras.get(key)) {
            null -> 0L
            is Long, is Int -> (raw as Number).toLong()
            is String -> raw.toLongOrNull()
            else -> null
        }
        if (value == null || value < 0L) {
            throw YoActivityInputException("Bad $key: " + extras.get(key))
        }
        return value
    }
}
