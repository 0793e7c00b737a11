/*
 * Exercises the main fragment's open methods and its onActivityResult handling. Each test launches
 * the host activity, reads the intent a method starts and feeds a result back. next pops the
 * latest started intent, and reply delivers a result and then drains the looper. applies records
 * whether the location manager fired onChange during a block, and reports counts attached
 * report-weather dialogs. Options and model objects outlive a single test, so reset restores each
 * one the tests touch, including the storage's isInitialized flag, captured when the instance is
 * built.
 */
package app.main

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.*
import android.net.Uri
import android.provider.MediaStore
import core.AppFlags
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import reporting.CrashReporter
import ru.vadj.mod
import weatherreport.ReportWeatherDialog
import window.LandscapeWizard.Source.Photo
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.options.*
import yo.lib.mp.model.storage.YoStorage
import yo.lib.mp.model.weather.*
import yo.lib.mp.model.weather.alert.*

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private lateinit var c: ActivityController<mod>
    // These are getters rather than stored values, so after c.recreate() they reach the new
    // activity and fragment.
    private val a get() = c.get()
    private val f get() = Launch.fragmentOf(a)
    private val lm = YoModel.getLocationManager()
    private val storage = YoStorage.landscapeStorage
    // Captured when the test instance is built, before any test can change it, so reset can put it
    // back.
    private val storageReady = storage.isInitialized
    private val market = "market://details?id=yo.app.free"

    @After
    fun reset() {
        AppFlags.isDebugBuild = false
        YoModel.isAppUpdateAvailable = false
        YoModel.remoteConfig.set("five_star_trick", false)
        YoModel.remoteConfig.set("in_app_reviews", true)
        GeneralOptions.run {
            seenFeatures.clear()
            radarLastUseTimestamp = 0L
            rateClickedGmt = 0L
            wasPhotoLandscapeMade = false
        }
        UserWeatherOptions.reportCount = 0L
        WeatherManager.userWeather.weatherId = null
        lm.fixedHomeId = lm.homeId
        lm.geoLocationInfo.latitude = Double.NaN
        lm.geoLocationInfo.longitude = Double.NaN
        // The field is written through reflection with access forced, because skyEditorAndEraser
        // leaves the storage initialized.
        LandscapeStorage::class.java.getDeclaredField("isInitialized").run {
            isAccessible = true
            setBoolean(storage, storageReady)
        }
    }

    private fun start(ready: Boolean = true) {
        // With ready false the activity is only created and started, never resumed or idled. Tests
        // use this to make calls before the app is ready.
        c = if (ready) Launch.start() else Robolectric.buildActivity(mod::class.java).create().start()
    }

    // Returns null once no started intent remains. Callers dereference the result, so a missing
    // launch fails the test.
    private fun next(): Intent = shadowOf(a).nextStartedActivity

    private fun reply(i: Intent, code: Int, data: Intent? = null) {
        shadowOf(a).receiveResult(i, code, data)
        Launch.idle()
    }

    // Compares only the simple class name. It is null when the intent has no component, as with an
    // action-only intent.
    private fun screen(i: Intent) = i.component?.className?.substringAfterLast('.')

    private fun refreshes() = f.win.getRefreshCount()

    private fun applies(block: () -> Unit): Boolean {
        var applied = false
        // The flag only says that onChange fired at least once during block, not how often.
        val l = { applied = true }
        lm.onChange.add(l)
        block()
        lm.onChange.remove(l)
        return applied
    }

    private fun reports() = a.supportFragmentManager.fragments.count { it is ReportWeatherDialog }

    private fun dialog() = Launch.dialogText(ShadowDialog.getLatestDialog())

    private fun handle(action: String) {
        val pm = shadowOf(a.packageManager)
        val cn = ComponentName("other.app", action)
        pm.addActivityIfNotPresent(cn)
        // Registers an activity of another package with a DEFAULT-category filter, so an implicit
        // intent for that action resolves.
        pm.addIntentFilterForActivity(cn, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun settingsActions() {
        start()
        f.openOptionsActivity()
        val i = next()
        // The flags are compared as a whole, so CLEAR_TOP must be the only flag set.
        assertEquals(listOf("SettingsActivity", Intent.FLAG_ACTIVITY_CLEAR_TOP), listOf(screen(i), i.flags))
        // Result 3 arrives while the activity is paused, and code 11 is delivered directly under
        // request 19. No report dialog appears until resume; afterwards there is one report dialog
        // and no refresh.
        c.pause()
        reply(i, 3)
        f.onActivityResult(19, 11, null)
        assertEquals(0, reports())
        c.resume()
        Launch.idle()
        assertEquals(listOf(0, 1), listOf(refreshes(), reports()))
        // Counts the refreshes that one result code under request 19 causes, after the looper is
        // drained.
        fun act(code: Int): Int {
            val before = refreshes()
            f.onActivityResult(19, code, null)
            Launch.idle()
            return refreshes() - before
        }
        // Code 1 refreshes once and opens a subscriptions page for the package.
        assertEquals(1, act(1))
        assertTrue(next().dataString!!.contains("subscriptions?package=yo.app.free"))
        AppFlags.isDebugBuild = true
        // With the debug flag on, code 5 refreshes once, reloads weather once and shows a dialog
        // whose text starts with DeviceProfile.isTv=false.
        assertEquals(listOf(1, 1), listOf(act(5), f.win.getWeatherController().reloadCount))
        assertTrue(dialog().startsWith("DeviceProfile.isTv=false"))
        assertEquals(1, act(7))
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", next().action)
        // Code 8 refreshes once and logs a line containing showConsentForm.
        assertEquals(1, act(8))
        assertTrue(ShadowLog.getLogs().any { "showConsentForm" in it.msg })
        // Codes 9 and 10 cause no refresh and open the market link.
        for (code in listOf(9, 10)) {
            assertEquals(0, act(code))
            assertEquals(market, next().dataString)
        }
        YoModel.remoteConfig.set("five_star_trick", true)
        // Once five_star_trick is on, code 10 refreshes once and shows a dialog starting with
        // "Rate the app".
        assertEquals(1, act(10))
        assertTrue(dialog().startsWith("Rate the app"))
        // Code 11 causes no refresh, while 42, a code not otherwise used here, refreshes once.
        assertEquals(0, act(11))
        assertEquals(1, act(42))
    }

    @Test
    fun weatherSettings() {
        start()
        f.openWeatherSettings()
        val i = next()
        assertEquals("WeatherSettingsActivity", screen(i))
        // A result with data applies location changes and queues one report dialog.
        assertTrue(applies { reply(i, 1, Intent()) })
        assertEquals(1, reports())
        f.openWeatherSettings()
        // A code-0 result without data applies nothing, and the refresh count stays at one.
        assertFalse(applies { reply(next(), 0) })
        assertEquals(1, refreshes())
        f.openCurrentWeatherSettings()
        // For the current-weather screen, a code-0 result that carries data still applies changes;
        // the same result without data does not.
        assertTrue(applies { reply(next(), 0, Intent()) })
        f.openCurrentWeatherSettings()
        assertFalse(applies { reply(next(), 0) })
    }

    @Test
    fun reportWeatherDialog() {
        start()
        // Provider weather is fixed to clear so that the toast texts are predictable.
        f.win.getModel().getMomentModel().weatherController.providerWeather = MomentWeather("clear")
        val all = setOf("Thank you!", "Send weather more often", "Clear. Confirmed!", "Partly cloudy. Fixed!")
        val seen = HashSet<String>()
        var n = 0
        // Runs until all four toast texts have been seen. The cap of 300 rounds makes a text that
        // never appears fail the final assertion instead of hanging.
        while (seen != all && n < 300) {
            // Each of the first 20 is a first report, always thanked plainly.
            if (n < 20) UserWeatherOptions.reportCount = 0L
            f.openReportWeatherDialog()
            // Opening twice must still attach only one report dialog.
            f.openReportWeatherDialog()
            Launch.idle()
            assertEquals(1, reports())
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Alternates between the first two list items.
            shadowOf(dialog).clickOnItem(n % 2)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Launch.idle()
            val text = ShadowToast.getTextOfLatestToast()
            // n is incremented after the comparison, so rounds 0 to 19 are the forced first
            // reports, each moving reportCount from 0 to 1.
            if (n++ < 20) assertEquals("Thank you!" to 1L, text to UserWeatherOptions.reportCount)
            seen.add(text)
        }
        assertEquals(all, seen)
    }

    @Test
    fun radar() {
        start()
        fun radar(): List<Any?> {
            f.openRadarActivity()
            val i = next()
            assertEquals("RadarActivity", screen(i))
            return listOf(i.getDoubleExtra("latitude", 0.0), i.getDoubleExtra("longitude", 0.0), i.getStringExtra("locationId"))
        }
        // With the fixed home, the coordinates and id come from the home location.
        assertEquals(listOf(52.52, 13.405, "2950159"), radar())
        assertTrue("radar" in GeneralOptions.seenFeatures && GeneralOptions.radarLastUseTimestamp > 0L)
        // Clearing fixedHomeId makes the geo location's coordinates win, while the location id
        // stays the same.
        lm.fixedHomeId = null
        lm.geoLocationInfo.latitude = 1.0
        lm.geoLocationInfo.longitude = 2.0
        assertEquals(listOf(1.0, 2.0, "2950159"), radar())
    }

    @Test
    fun weatherAlert() {
        start()
        fun open(vararg ids: String): List<String?> {
            f.openWeatherAlert("l1", WeatherAlertReport(ids.map { WeatherAlert(it) }))
            val i = next()
            return listOf(screen(i), i.getStringExtra("alertId"), i.getStringExtra("locationId"))
        }
        // One alert opens the detail screen with its alert id; two alerts open the list screen
        // with no alert id.
        assertEquals(listOf("WeatherAlertActivity", "a1", "l1"), open("a1"))
        assertEquals(listOf("WeatherAlertListActivity", null, "l1"), open("a1", "a2"))
    }

    @Test
    fun help() {
        start()
        // Run twice to show that a second open after a dismissal again adds exactly one child
        // window, which the dismissal removes.
        repeat(2) {
            f.openHelp()
            assertEquals(1, f.win.getChildWindowCount())
            ShadowDialog.getLatestDialog().dismiss()
            Launch.idle()
            assertEquals(0, f.win.getChildWindowCount())
        }
    }

    @Test
    fun liveWallpaperChooser() {
        start()
        // checkActivities makes startActivity throw for intents that nothing resolves. With no
        // handler registered, the picker shows an error dialog instead.
        shadowOf(a.application).checkActivities(true)
        f.openWallpaperPicker()
        assertEquals(":( | Live wallpaper error", dialog())
        val w = "android.service.wallpaper."
        var i = Intent()
        // Each handler adds to the ones before it, and each time the most recently added action is
        // launched, so later actions in this list take precedence over earlier ones.
        for (action in listOf("com.bn.nook.CHANGE_WALLPAPER", w + "LIVE_WALLPAPER_CHOOSER", w + "CHANGE_LIVE_WALLPAPER")) {
            handle(action)
            f.openWallpaperPicker()
            i = next()
            assertEquals(action, i.action)
        }
        // The component extra is checked only on the last intent.
        val component = i.getParcelableExtra<ComponentName>(w + "extra.LIVE_WALLPAPER_COMPONENT")!!
        assertEquals("yo.wallpaper.Wallpaper", component.className)
    }

    @Test
    fun photoPickerAndCamera() {
        start()
        f.openPhotoPicker()
        // A picked uri becomes the photo source of the landscape editor; a result without data
        // opens the landscape organizer instead.
        reply(next(), RESULT_OK, Intent().setData(Uri.parse("content://p/1")))
        assertEquals(Photo("content://p/1"), f.win.getEditLandscapeController().source)
        f.openPhotoPicker()
        reply(next(), RESULT_OK, Intent())
        assertTrue(f.win.isLandscapeOrganizerOpen())
        handle(MediaStore.ACTION_IMAGE_CAPTURE)
        f.takePicture()
        val i = next()
        // The activity is recreated between launching the camera and receiving its result. The
        // reply carries no data, so the new fragment can only use the output uri chosen before
        // recreation.
        c.recreate()
        Launch.idle()
        reply(i, RESULT_OK)
        val uri = i.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString()
        assertTrue(uri.startsWith("content://yo.app.free.fileprovider/"))
        assertEquals(Photo(uri), f.win.getEditLandscapeController().source)
        f.takePicture()
        // A cancelled capture opens the landscape organizer.
        reply(next(), RESULT_CANCELED)
        assertTrue(f.win.isLandscapeOrganizerOpen())
    }

    @Test
    fun skyEditorAndEraser() {
        start()
        var called = false
        f.openSkyEditor("l5") { called = true }
        val i = next()
        // The landscape id travels as the intent's data string.
        assertEquals(listOf("l5", "sky_editor"), listOf(i.dataString, i.getStringExtra("EXTRA_SCREEN")))
        // Resolves within the app's own package to the edit activity.
        assertEquals("landscapeedit.EditLandscapeActivity", a.packageManager.resolveActivity(i, 0)?.activityInfo?.name)
        reply(i, RESULT_CANCELED)
        // The callback runs even for a cancelled result.
        assertTrue(called)
        val updated = Intent(null, Uri.parse("l7")).putExtra("param_landscape_updated", true)
        // Under request 22, a cancelled result leaves wasPhotoLandscapeMade alone and an OK result
        // sets it. Only the param_landscape_updated extra makes the window reload the landscape
        // named by the data.
        f.onActivityResult(22, RESULT_CANCELED, updated)
        assertFalse(GeneralOptions.wasPhotoLandscapeMade)
        f.onActivityResult(22, RESULT_OK, Intent())
        assertTrue(GeneralOptions.wasPhotoLandscapeMade)
        assertNull(f.win.getReloadedLandscapeId())
        f.onActivityResult(22, RESULT_OK, updated)
        assertEquals("l7", f.win.getReloadedLandscapeId())
        // The storage ends up initialized, which is why reset restores the flag.
        assertTrue(storage.isInitialized)
    }

    @Test
    fun subscription() {
        start(false)
        // Before the app is ready, the call launches nothing. After resume it adds a child window,
        // which a cancelled result removes.
        f.openSubscription(0)
        assertNull(shadowOf(a).nextStartedActivity)
        c.resume()
        Launch.idle()
        f.openSubscription(0)
        assertEquals(1, f.win.getChildWindowCount())
        reply(next(), RESULT_CANCELED)
        assertEquals(0, f.win.getChildWindowCount())
    }

    @Test
    fun rateReview() {
        start()
        f.requestReview()
        // The market link is launched whether in_app_reviews is on or off.
        assertEquals(market, next().dataString)
        YoModel.remoteConfig.set("in_app_reviews", false)
        f.requestReview()
        assertEquals(market, next().dataString)
    }

    @Test
    fun share() {
        start()
        f.share()
        val i = next()
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        // The chooser wraps the send intent, which is read back from EXTRA_INTENT.
        assertEquals("Yo https://yo-app.example", i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun resultsBeforeReadyOrGlAndUnregistered() {
        start(false)
        // Results arriving before resume leave, once resumed and idled, one refresh, a closed
        // organizer and no child window.
        f.onActivityResult(24, RESULT_CANCELED, null)
        f.onActivityResult(19, 3, null)
        c.resume()
        Launch.idle()
        // The fragment and window are captured so they can still be called after destroy.
        val fragment = f
        val w = f.win
        assertEquals(listOf(1, false, 0), listOf(refreshes(), w.isLandscapeOrganizerOpen(), w.getChildWindowCount()))
        // While the activity lives, request 18 with OK is passed on and logged. After destroy, the
        // same call is reported with the "gl thread is not ready" message.
        fragment.onActivityResult(18, RESULT_OK, null)
        assertTrue(ShadowLog.getLogs().any { "Controller.onActivityResult(), resultCode=-1" in it.msg })
        c.pause().stop().destroy()
        fragment.onActivityResult(18, RESULT_OK, null)
        assertEquals("gl thread is not ready, skipped", CrashReporter.lastReported?.message)
    }
}
