package camera

import android.content.Context
import android.net.Uri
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
        return Uri.fromFile(File(dir, "photo_" + System.currentTimeMillis() + ".jpg"))
    }
}
