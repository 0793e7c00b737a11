package device

import android.content.res.Resources
import core.AppFlags

/**
 * The device kind, told from the smallest screen width: below 600 dp is a phone.
 */
object DeviceInfo {
    private fun smallestWidthDp(): Int = Resources.getSystem().configuration.smallestScreenWidthDp

    fun isPhone(): Boolean = smallestWidthDp() < 600

    fun isTablet(): Boolean = smallestWidthDp() >= 600

    fun isDebugInfoEnabled(): Boolean = AppFlags.isDebugBuild
}
