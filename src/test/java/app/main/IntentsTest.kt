/*
 * Robolectric tests that launch the main activity with one kind of intent at a time and check what
 * its main window did: landscape and comment links, landscape files, photos, promo links, alarm,
 * notification and permission actions, update and edition checks, launch parameters, and intents
 * that arrive before the app is ready. The tests change shared singletons such as YoModel, the
 * discount and the landscape storage, so restore puts them back after each test.
 */
package app.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.view.View
import chrono.TimeUtil
import core.AppFlags
import guide.AndroidGuideController
import guide.NewLandscapesGuide
import host.Host
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import reporting.CrashReporter
import ru.vadj.mod
import window.LandscapeWizard.Source.Photo
import yo.app.R
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.storage.YoStorage
import yo.weather.ui.mp.WeatherAlertActivity

@RunWith(RobolectricTestRunner::class)
class IntentsTest {
    /**
     * Base of remote landscape urls: the landscape sub-domain of YoModel's root domain plus the
     * /l/ path that LandscapeServer.isLandscapeUrl requires.
     */
    private val l = "http://landscape.yo-app.example/l"
    private val sdk = Build.VERSION.SDK_INT
    private val discount = YoModel.licenseManager.localDiscount
    private val storage = YoStorage.landscapeStorage
    private val newLandscapes = Intent("yo.activity.ACTION_NEW_LANDSCAPES")

    /**
     * Runs after every test because the changed state lives in objects shared by the whole run;
     * SDK_INT and the privately set isInitialized can only be reset by reflection.
     */
    @After
    fun restore() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        YoModel.store = Store.PLAY_STORE
        YoModel.remoteConfig.isMandatoryUpdateRequired = false
        YoModel.isAppUpdateAvailable = false
        AppFlags.isInternalBuild = false
        GeneralOptions.backgroundLocationDisabledGuide.timestamp = 0L
        Host.isOngoingNotificationLocationRequested = false
        discount.yearDiscountId = null
        discount.expirationGmt = 0L
        storage.storageDirUri = null
        ReflectionHelpers.setField(storage, "isInitialized", false)
    }

    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /**
     * Starts the activity with the intent and returns the main window held by its fragment.
     */
    private fun open(intent: Intent) = Launch.fragmentOf(Launch.start(intent).get()).win

    /**
     * The commentId inside the reply_to_comment_params map that the organizer was opened with.
     */
    private fun comment(win: MainWindow) = (win.openLandscapeOptions["reply_to_comment_params"] as Map<*, *>)["commentId"]

    private fun guide(win: MainWindow) = (win.getGuideController() as AndroidGuideController).getGuide()

    private fun photo(win: MainWindow) = win.getEditLandscapeController().source

    private fun load(win: MainWindow) = win.getRenderer().getLandscapeLoader().task

    @Test
    fun landscapeUrlOpensCard() {
        // For $l/634/landscape.yla the id is $l/634, the card's landscapeId is 634 and the
        // thumbnail is the server one for that numeric id; for $l/rain the id is
        // com.yowindow.rain, which has no slash, so landscapeId is the whole id and the thumbnail
        // is the bundled asset named rain.
        for ((url, id, thumb) in listOf(Triple("$l/634/landscape.yla", "$l/634", "$l/634/thumbnail.jpg"),
            Triple("$l/rain", "com.yowindow.rain", "file:///android_asset/landscape/rain/thumb.jpg"))) {
            val win = open(view(url))
            assertEquals(listOf(true, id), listOf(win.isLandscapeOrganizerOpen, win.openLandscapeId))
            val card = mapOf("commentId" to null, "landscapeId" to id.substringAfterLast('/'), "thumbnailUrl" to thumb)
            val options = mapOf("extra_scroll_to_landscape" to id, "extra_scroll_to_middle" to true, "reply_to_comment_params" to card)
            assertEquals(options, win.openLandscapeOptions)
        }
    }

    @Test
    fun commentUrlOpensCardAtComment() {
        // The commento- prefix is dropped, leaving commentId 42; a fragment without it, such as
        // top, still opens the landscape with no comment.
        val win = open(view("$l/634#commento-42"))
        assertEquals(listOf("$l/634", "42"), listOf(win.openLandscapeId, comment(win)))
        val other = open(view("$l/rain#top"))
        assertEquals(listOf("com.yowindow.rain", null), listOf(other.openLandscapeId, comment(other)))
    }

    @Test
    fun landscapeFilesLoadAfterFolderPick() {
        val yla = view("content://files/forest.yla")
        val app = Launch.start(yla)
        val activity = shadowOf(app.get())
        val win = Launch.fragmentOf(app.get()).win
        // The first file intent opens a folder picker for result; cancelling it leaves no load
        // task.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        Launch.idle()
        assertNull(load(win))
        storage.init()
        app.newIntent(yla)
        val pick = activity.nextStartedActivityForResult.intent
        activity.receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://tree/yo")))
        // The progress view shows while the picked folder is handled and is gone after
        // Launch.idle, when the load has finished.
        val progress = app.get().requireViewById<View>(R.id.progress_view)
        assertEquals(View.VISIBLE, progress.visibility)
        Launch.idle()
        assertEquals(View.GONE, progress.visibility)
        assertTrue(storage.isInitialized && load(win)!!.isFinished)
        for (url in listOf("content://files/FOREST.YLA", "file:///sdcard/forest.yla")) {
            assertTrue(load(open(view(url)))!!.isFinished)
        }
    }

    @Test
    fun photosStartWizard() {
        val stream = Uri.parse("content://files/7")
        val typed = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/9"), "image/jpeg")
        // The typed image intent must resolve to some activity before it is tried.
        assertNotNull(RuntimeEnvironment.getApplication().packageManager.resolveActivity(typed, 0))
        for (intent in listOf(typed,
            view("https://pics.example/sky.jpg"), view("content://media/external/images/media/42"),
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, stream))) {
            assertEquals(Photo((intent.data ?: stream).toString()), photo(open(intent)))
        }
        assertTrue(open(Intent(Intent.ACTION_SEND)).getGuideController().isStarted)
        val file = view("file:///sdcard/none/sky.jpg")
        // A file url waits for the permission answer: -1, PERMISSION_DENIED, leaves no photo, and
        // 0, PERMISSION_GRANTED, starts the wizard with the file url.
        for (result in listOf(-1, 0)) {
            val win = open(file)
            assertNull(photo(win))
            Launch.fragmentOf(win.getActivityContext() as mod).onRequestPermissionsResult(3, arrayOf("w"), intArrayOf(result))
            assertEquals(if (result == 0) Photo(file.dataString!!) else null, photo(win))
        }
    }

    @Test
    fun otherContentShowsLoadError() {
        // Content that is neither a landscape file nor an image shows the load error toast and
        // starts neither a load nor the wizard.
        val win = open(view("content://files/notes.txt"))
        assertEquals("Landscape load error", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(null, null), listOf(load(win), photo(win)))
    }

    @Test
    fun promoUrlGrantsDiscount() {
        var changes = 0
        val listener: () -> Unit = { changes++ }
        YoModel.licenseManager.onChange.add(listener)
        open(view("http://app.yo-app.example/promo?event_id=other"))
        assertEquals(listOf(null, 0), listOf(discount.yearDiscountId, changes))
        open(view("https://app.yo-app.example/promo?event_id=user_photo_rustore_2023"))
        // Removed before the asserts so a failed assert cannot leave it on the shared licence
        // manager.
        YoModel.licenseManager.onChange.remove(listener)
        // A known event_id sets the yearly_40_off discount, an expiry from TimeUtil.createGmt, and
        // exactly one change.
        val expected = listOf("yearly_40_off", TimeUtil.createGmt(2023, 6, 29), 1)
        assertEquals(expected, listOf(discount.yearDiscountId, discount.expirationGmt, changes))
    }

    @Test
    fun alarmIntents() {
        val data = Uri.parse("content://alarms/3")
        // The view-alarm action is passed on to AlarmListActivity with the same data uri.
        val list = shadowOf(Launch.start(Intent("com.trigg.alarmclock.ACTION_VIEW_ALARM", data)).get()).nextStartedActivity
        assertEquals(listOf("yo.host.ui.alarm.AlarmListActivity", data), listOf(list.component?.className, list.data))
        val activity = Launch.start(Intent("com.trigg.alarmclock.action_alarm_triggered").putExtra("alarmId", 5L)).get()
        val views = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Alarm", View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(activity.isAlarmMode() && views.isNotEmpty())
    }

    @Test
    fun newLandscapesGuide() {
        val app = Launch.start(newLandscapes)
        val win = Launch.fragmentOf(app.get()).win
        val guide = guide(win) as NewLandscapesGuide
        assertTrue(guide.isForced)
        // A repeated intent keeps the same guide object instead of starting another.
        app.newIntent(newLandscapes)
        assertSame(guide, guide(win))
    }

    @Test
    fun notificationIntent() {
        val intent = Intent("yo.activity.NOTIFICATION_WEATHER_ALERT").putExtra("alertId", "a1").putExtra("locationId", "7")
        val alert = shadowOf(Launch.start(intent).get()).nextStartedActivity
        val extras = listOf(alert.getStringExtra("alertId"), alert.getStringExtra("locationId"))
        assertEquals(listOf(WeatherAlertActivity::class.java.name, "a1", "7"), listOf(alert.component?.className) + extras)
        // With the store set to HUAWEI, the same intent starts no activity.
        YoModel.store = Store.HUAWEI
        assertNull(shadowOf(Launch.start(intent).get()).nextStartedActivity)
    }

    @Test
    fun backgroundLocationGuide() {
        val app = Launch.start()
        app.newIntent(Intent("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION"))
        val wallpaper = ShadowDialog.getLatestDialog()
        assertTrue(Launch.dialogText(wallpaper).contains("Wallpaper is not able"))
        app.newIntent(Intent("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION"))
        assertFalse(wallpaper.isShowing)
        assertTrue(Launch.dialogText(ShadowDialog.getLatestDialog()).contains("widgets are not able"))
        assertTrue(Host.isOngoingNotificationLocationRequested)
        // At API 28 for the wallpaper action and 29 for the notification action, the request is
        // reported to CrashReporter and no dialog is added, so the shown count stays at the 2 from
        // above.
        for ((api, action) in listOf(28 to "WALLPAPER", 29 to "ONGOING_NOTIFICATION")) {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", api)
            app.newIntent(Intent("yo.activity.ACTION_${action}_LOCATION_PERMISSION"))
            assertTrue(CrashReporter.lastReported!!.message!!.contains("asked prior Android"))
            assertEquals(2, ShadowDialog.getShownDialogs().size)
        }
    }

    @Test
    fun mandatoryUpdateAndEditionConflict() {
        YoModel.remoteConfig.isMandatoryUpdateRequired = true
        // With a mandatory update, both runs open the free package's market page and skip the
        // landscape; the update-start log line appears only when an update is available.
        for (available in listOf(false, true)) {
            YoModel.isAppUpdateAvailable = available
            val activity = Launch.start(view("$l/634")).get()
            assertEquals("market://details?id=yo.app.free", shadowOf(activity).nextStartedActivity.dataString)
            assertEquals(available, ShadowLog.getLogs().any { it.msg.contains("startUpdate(), type=1") })
            assertNull(Launch.fragmentOf(activity).win.openLandscapeId)
        }
        YoModel.remoteConfig.isMandatoryUpdateRequired = false
        assertEquals("$l/634", open(view("$l/634")).openLandscapeId)
        // Installing the yo.app package blocks the landscape and shows the edition conflict
        // dialog; an internal build ignores the conflict.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "yo.app" })
        assertNull(open(view("$l/634")).openLandscapeId)
        assertTrue(Launch.dialogText(ShadowDialog.getLatestDialog()).startsWith("Both the free and the full edition"))
        AppFlags.isInternalBuild = true
        assertEquals("$l/634", open(view("$l/634")).openLandscapeId)
    }

    @Test
    fun launchParamsApplyOnResume() {
        val app = Launch.start(Intent().putExtra("locationId", "11"))
        val fragment = Launch.fragmentOf(app.get())
        val moment = fragment.win.model.getMomentModel().moment
        val location = fragment.win.model.getLocation()
        assertEquals("11", location.mainId)
        fragment.backStackController.push("12", true)
        // Extras of an intent received while paused wait until resume.
        app.pause().newIntent(Intent().putExtra("localDay", 5L).putExtra("localTime", 7L).putExtra("live", true)
            .putExtra("locationId", "13"))
        assertEquals(listOf(0L, "12"), listOf(moment.localDay, location.mainId))
        app.resume()
        // On resume localDay 5 and location 13 apply, while localTime ends at 0 and isLive at
        // false, although the intent carried 7 and true.
        assertEquals(listOf(5L, 0L, false, "13"), listOf(moment.localDay, moment.localTime, moment.isLive, location.mainId))
        app.get().onBackPressed()
        Launch.idle()
        assertEquals("13", location.mainId)
        // A localDay given as a string instead of a long shows the load error toast, yet the guide
        // from the action still starts.
        app.newIntent(Intent(newLandscapes).putExtra("localDay", "soon"))
        assertEquals("Landscape load error", ShadowToast.getTextOfLatestToast())
        assertTrue(guide(fragment.win) is NewLandscapesGuide)
    }

    @Test
    fun intentBeforeReadyWaits() {
        val alarms = Intent("com.trigg.alarmclock.ACTION_VIEW_ALARM")
        // Built directly instead of through Launch.start; the next assert confirms the fragment is
        // not ready when the intents arrive.
        val app = Robolectric.buildActivity(mod::class.java, alarms).create().start().resume()
        val fragment = Launch.fragmentOf(app.get())
        assertFalse(fragment.isAppReady())
        app.newIntent(view("$l/634"))
        Launch.idle()
        // After idling, the alarm intent has started nothing and the later landscape url has been
        // opened.
        assertNull(shadowOf(app.get()).nextStartedActivity)
        assertEquals("$l/634", fragment.win.openLandscapeId)
        app.newIntent(newLandscapes)
        assertTrue(guide(fragment.win) is NewLandscapesGuide)
    }
}
