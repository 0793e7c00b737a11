/*
 * Builds an intent to pick one image that can be opened as a stream.
 */
package photo

import android.content.Intent

object PhotoPicker {
    fun createIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }
}
