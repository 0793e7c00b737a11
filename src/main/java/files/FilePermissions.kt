package files

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import java.io.File

object FilePermissions {
    /**
     * True when the app may read the file behind the file: [uri].
     */
    fun canRead(activity: Activity, uri: Uri): Boolean {
        val path = uri.path
        if (path != null && File(path).canRead()) {
            return true
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
    }
}
