package droid

import android.content.res.Configuration
import android.content.res.Resources

/**
 * Whether the device is a TV: from the system's UI mode, unless overridden.
 */
object DeviceProfile {
    private var tvOverride: Boolean? = null

    val isTv: Boolean
        get() {
            val uiMode = Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
            return tvOverride ?: (uiMode == Configuration.UI_MODE_TYPE_TELEVISION)
        }

    fun setTvOverride(value: Boolean) {
        tvOverride = value
    }
}
