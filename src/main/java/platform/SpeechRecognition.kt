/*
 * Builds the intent for the system speech recognizer, asking for free-form speech rather than
 * web-search phrasing.
 */
package platform

import android.content.Intent
import android.speech.RecognizerIntent

object SpeechRecognition {
    fun createIntent(): Intent {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        return intent
    }
}
