/*
 * Checks two helpers: parse, which splits a landscape link into a url and a comment id, and
 * PushIntentUtils.isPushIntent, which recognises a launch from a notification.
 */
package app.main

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinksTest {

    @Test
    fun parseKeepsNumericUrlPrefixesNamedIdAndReadsComment() {
        // The query and fragment are dropped from a numeric link, and the number after commento-
        // becomes the comment id.
        val numeric = parse("http://landscape.host/l/634?x=1#commento-42")
        assertEquals("http://landscape.host/l/634", numeric.url)
        assertEquals("42", numeric.commentId)
        // A non-numeric path segment is mapped to a named id instead of being kept as a url.
        assertEquals("com.yowindow.rain", parse("http://landscape.host/l/rain#commento-7").url)
        // A link with no comment fragment makes parse throw IllegalStateException.
        val error = runCatching { parse("http://landscape.host/l/634") }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
    }

    @Test
    fun pushIntentIsMainFromNotificationOrigin() {
        val push = Intent(Intent.ACTION_MAIN).putExtra("origin", "firebase-notification")
        // Both conditions are needed: the main action alone, or the origin extra on a VIEW intent,
        // does not count as a push.
        assertTrue(PushIntentUtils.isPushIntent(push))
        assertFalse(PushIntentUtils.isPushIntent(Intent(Intent.ACTION_MAIN)))
        assertFalse(PushIntentUtils.isPushIntent(Intent(Intent.ACTION_VIEW).putExtra("origin", "firebase-notification")))
    }
}
