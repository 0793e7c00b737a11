/*
 * True when every grant entry is granted, including an empty array.
 */
package util

import android.content.pm.PackageManager

object PermissionUtil {
    fun allGranted(grantResults: IntArray): Boolean = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
