package compat

import android.os.Build

object StorageAccess {
    /**
     * Landscapes are saved through the Storage Access Framework from Android 11 (API 30), where
     * scoped storage is enforced.
     */
    fun isSafEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
