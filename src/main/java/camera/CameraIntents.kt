package camera

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

object CameraIntents {
    /**
     * Asks a camera app to take a photo into [uri]; null when no camera app is installed.
     */
    fun create(activity: Activity, uri: Uri): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        if (intent.resolveActivity(activity.packageManager) == null) {
            return null
        }
        return intent
    }
}
