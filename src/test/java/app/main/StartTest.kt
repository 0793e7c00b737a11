/*
 * Robolectric tests that start the main activity through Launch, first on a normal start and then
 * with one startup failure injected at a time. The failures are global switches on Host and
 * AndroidPlatform that outlive a single test. reset clears them after every test, and the failure
 * loop also calls it before each case so only one failure is active.
 */
package app.main

import android.view.View
import droid.AndroidPlatform
import host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import yo.app.R
import yo.lib.mp.model.location.LocationInfoCollection

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun reset() {
        // Passing null clears any error set by a failure case, so later tests start normally.
        Host.setStartupError(null)
        AndroidPlatform.isRsLibLoadFailed = false
        AndroidPlatform.missingResourceName = null
    }

    @Test
    fun mainIntentReachesAppReady() {
        // A plain start is expected to be fully ready when Launch.start returns, with no extra
        // looper idling.
        val activity = Launch.start().get()
        val fragment = Launch.fragmentOf(activity)
        assertTrue(fragment.isAppReady())
        assertTrue(fragment.win.isGlThreadReady())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splash_view).visibility)
        // With no location given, the fragment falls back to the home location.
        assertEquals(LocationInfoCollection.HOME_ID, fragment.locationInfo.id)
        assertTrue(fragment.win.getGuideController().isStarted)
    }

    @Test
    fun startupErrorsShowTheirDialogAndTheActivitySurvives() {
        // Each case pairs a setup that injects one failure with text the error dialog must
        // contain. The first case expects the exception message to appear after the " | "
        // separator.
        val cases = listOf<Pair<() -> Unit, String>>(
            { Host.setStartupError(RuntimeException("broken")) } to
                "YoWindow cannot be launched | broken\nProbably your Android software was modified",
            { AndroidPlatform.isRsLibLoadFailed = true } to "rslib",
            { AndroidPlatform.missingResourceName = "sky.png" } to "sky.png",
        )
        for ((fail, text) in cases) {
            reset()
            fail()
            val controller = Launch.start()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // The dialog text doubles as the assertion message, so a failing case prints what was
            // actually shown.
            assertTrue(Launch.dialogText(dialog), Launch.dialogText(dialog).contains(text))
            // Cycling through the lifecycle after a failed start must not throw, and must never
            // make the fragment ready.
            controller.pause().stop().restart().resume()
            assertFalse(Launch.fragmentOf(controller.get()).isAppReady())
        }
    }
}
