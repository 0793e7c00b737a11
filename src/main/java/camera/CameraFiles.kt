package camera

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object CameraFiles {
    /**
     * A new file in the cache for the camera to write a photo into, or null when the folder
     * cannot be made.
     */
    fun createPictureUri(context: Context): Uri? {
        val dir = File(context.cacheDir, "camera")
        if (!dir.isDirectory && !dir.mkdirs()) {
            return null
        }
        // A file:// uri may not leave the app: the camera gets a content uri that it may write to.
        val file = File(dir, "photo_" + System.currentTimeMillis() + ".jpg")
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }
}
