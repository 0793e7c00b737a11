/*
 * Robolectric tests of how the main fragment's window follows the activity lifecycle: child
 * windows, session counting, delayed notification checks, system UI flags and insets, alarms,
 * orientation changes, special modes, location updates, progress, debug switches and teardown. The
 * tests change global option objects, and reset puts them back after each test. Timed behaviour is
 * driven by idling the main looper for set numbers of milliseconds, so the expected counts depend
 * on those delays.
 */
package app.main

import alarm.Alarm
import android.content.Intent
import android.net.http.HttpResponseCache
import android.view.*
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat.Builder
import androidx.core.view.WindowInsetsCompat.Type
import core.AppFlags
import host.Host
import kotlin.concurrent.thread
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import reporting.Analytics
import rs.lib.mp.event.ValueEvent
import ru.vadj.mod
import yo.app.R
import yo.host.service.OngoingNotificationService
import yo.lib.mp.model.*
import yo.lib.mp.model.location.*
import yo.lib.mp.model.options.*
import yo.lib.mp.model.options.GeneralSettings as GS

@RunWith(RobolectricTestRunner::class)
class WindowLifecycleTest {
    /**
     * The application context; only its cache directory is used, to install the HTTP cache.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so this pair holds the session values from
     * before the current test, and reset restores them.
     */
    private val saved = GS.activitySessionCount to GS.activityStopTimestamp

    @After
    fun reset() {
        AppFlags.run { isDebugBuild = false; isDreamMode = false; isWallpaperMode = false; setTestSubscriptions(false) }
        YoModel.run { toForceFullScreenActivities = false; licenseManager.isPurchased = false }
        UiOptions.hud.isVisible = true
        GeneralOptions.isImmersiveMode = false
        OngoingNotificationService.debug = false
        GS.run { activitySessionCount = saved.first; activityStopTimestamp = saved.second }
    }

    // Resumed, not ready yet
    private fun build(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(mod::class.java, intent).create().start().resume()

    /**
     * Looks up the fragment again on every read, so it follows the controller's current activity.
     */
    private val ActivityController<mod>.f get() = Launch.fragmentOf(get())

    /**
     * Advances the main looper by ms and runs whatever falls due; with 0 it runs only work that is
     * already due.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms)

    @Test
    fun childWindows() {
        // The window is not ready yet, so the child-window checks run on a window that is still
        // starting.
        val c = build()
        val state = { c.f.win.run { getChildWindowCount() to isPaused() } }
        c.f.openOptionsActivity()
        idle()
        c.pause()
        // While the options activity is open as a child window, pausing the activity leaves the
        // window running.
        assertEquals(1 to false, state())
        // Delivering the result closes the child window, so the count drops to 0 and the next
        // pause does pause the window.
        shadowOf(c.get()).run { receiveResult(nextStartedActivity, 0, null) }
        c.resume().pause()
        assertEquals(0 to true, state())
        c.f.openLocationSearch()
        idle()
        c.resume()
        // The location search also counts as a child window, and while it is open a resume leaves
        // the window paused.
        assertEquals(1 to true, state())
        c.get().onBackPressed()
        idle()
        c.pause().resume()
        assertEquals(0 to false, state())
    }

    @Test
    fun sessions() {
        // A stop timestamp of 0 makes the last stop look long past, so this start counts as
        // session 5. launchCount reaches 6 and is copied into the launch_count analytics property.
        GS.run { activityStopTimestamp = 0; activitySessionCount = 4 }
        val c = Launch.start()
        assertEquals("5 6 6", "${GS.activitySessionCount} ${GS.launchCount} ${Analytics.userProperties["launch_count"]}")
        // Restarting straight after a stop does not open a new session.
        c.pause().stop().restart().stop()
        assertEquals(5L, GS.activitySessionCount)
        // Moving the last stop back by 600_001 ms makes the next restart count as a new session, 5
        // becoming 6.
        GS.activityStopTimestamp -= 600_001
        c.restart()
        assertEquals(6L, GS.activitySessionCount)
    }

    @Test
    fun ongoingNotificationCheck() {
        // The debug switch makes the service log each validation, which is what checks counts.
        OngoingNotificationService.debug = true
        val checks = { ShadowLog.getLogs().count { "onValidateOngoingNotification" in it.msg } }
        Launch.start()
        // One activity is destroyed right after a second one starts. Exactly one check must then
        // run between 4 s and 5 s later, and none in the next 10 s.
        Launch.start().pause().stop().destroy()
        idle(4000)
        assertEquals(0, checks())
        idle(1000)
        assertEquals(1, checks())
        idle(10_000)
        assertEquals(1, checks())
    }

    @Test
    fun systemUi() {
        val c = Launch.start()
        val a = c.get()
        val win = c.f.win
        val flags = { a.findViewById<View>(R.id.main_content).systemUiVisibility }
        AppFlags.isDreamMode = true
        c.pause().resume()
        // In dream mode a pause and resume hide every system bar.
        assertEquals(0, a.window.insetsController!!.requestedVisibleTypes and Type.systemBars())
        AppFlags.isDreamMode = false
        YoModel.toForceFullScreenActivities = true
        // Each touch pushes back the full-screen flags, so after two touches 4 s apart the flags
        // appear only 5 s after the last touch.
        repeat(2) {
            win.getRenderer().getStageView().dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 0f, 0f, 0))
            idle(4000)
        }
        assertEquals(0, flags())
        idle(1000)
        assertEquals(0x800, flags())
        // Gives the window's top and bottom insets, then the left, right and bottom padding of the
        // main view and of the splash content.
        val pads = { listOf(win.getInsetTop(), win.getInsetBottom()) + listOf(R.id.main, R.id.splash_view_content)
            .flatMap { a.findViewById<View>(it).run { listOf(paddingLeft, paddingRight, paddingBottom) } } }
        val insets = Builder().setInsets(Type.navigationBars(), Insets.of(0, 2, 3, 4)).setInsets(Type.displayCutout(), Insets.of(5, 0, 0, 0))
        val inset = { ViewCompat.dispatchApplyWindowInsets(c.f.requireView(), insets.build()).let { pads() } }
        // Navigation bars give top 2, right 3 and bottom 4, while the cutout's left 5 becomes both
        // views' left padding.
        assertEquals(listOf(2, 4, 5, 3, 4, 5, 3, 4), inset())
        YoModel.licenseManager.isPurchased = true
        // After a purchase, only the main view's bottom padding drops from 4 to 0.
        assertEquals(listOf(2, 4, 5, 3, 0, 5, 3, 4), inset())
        UiOptions.hud.isVisible = false
        // Hiding the HUD switches the flags and clears every padding except the cutout's left 5.
        assertEquals(5380 or 0x800 to listOf(0, 0, 5, 0, 0, 5, 0, 0), flags() to pads())
        GeneralOptions.isImmersiveMode = true
        assertEquals(5894 or 0x800, flags())
        ShadowBuild.setManufacturer("SberDevices")
        GeneralOptions.isImmersiveMode = false
        // With this manufacturer set, turning immersive mode off keeps the content flags, and the
        // decor view carries only 0x800.
        assertEquals(5894 or 0x800 to 0x800, flags() to a.window.decorView.systemUiVisibility)
    }

    @Test
    fun alarms() {
        val ring = { Host.getAlarmMonitor().onAlarmStart.dispatch(Alarm(7)) }
        // An alarm counts as shown when the fragment view's last child is a TextView.
        val shown = { c: ActivityController<mod> -> (c.f.view as ViewGroup).run { getChildAt(childCount - 1) is TextView } }
        val ready = Launch.start()
        val waiting = build()
        ring()
        // A ready activity shows the alarm at once. One that is not ready enters alarm mode but
        // shows it only after the looper runs.
        assertTrue(ready.get().isAlarmMode() && shown(ready) && waiting.get().isAlarmMode() && !shown(waiting))
        idle()
        assertTrue(shown(waiting))
        val byIntent = build(Intent("com.trigg.alarmclock.action_alarm_triggered"))
        val stopped = build()
        ring()
        stopped.pause().stop()
        idle()
        // Neither an activity started by the alarm intent nor one stopped before the looper ran
        // shows the alarm, even after a restart.
        assertFalse(shown(byIntent) || shown(stopped.restart()))
        ready.pause().stop().destroy()
        // Destroying the activity takes it out of alarm mode.
        assertFalse(ready.get().isAlarmMode())
    }

    @Test
    fun orientationChange() {
        val c = Launch.start()
        var changes = 0
        c.f.onOrientationChange.add { changes++ }
        YoModel.toForceFullScreenActivities = true
        RuntimeEnvironment.setQualifiers("+land")
        c.configurationChange()
        // The configuration change does not fire the orientation signal synchronously; it fires
        // once after idling and re-applies the forced full-screen flags.
        assertEquals(0, changes)
        idle()
        assertEquals(1 to 0x800, changes to c.get().findViewById<View>(R.id.main_content).systemUiVisibility)
        c.f.requireView().requestLayout()
        idle()
        // A later relayout at the same orientation does not fire it again.
        assertEquals(1, changes)
    }

    @Test
    fun exitSpecialMode() {
        val f = Launch.start().f
        // It returns false when neither dream nor wallpaper mode is on, and true after it clears
        // whichever one is on.
        assertFalse(f.exitSpecialMode())
        AppFlags.isDreamMode = true
        assertTrue(f.exitSpecialMode() && !AppFlags.isDreamMode)
        AppFlags.isWallpaperMode = true
        assertTrue(f.exitSpecialMode() && !AppFlags.isWallpaperMode)
    }

    @Test
    fun locationChanges() {
        val f = Launch.start().f
        val location = f.win.getModel().getLocation()
        val other = LocationInfo("9", null, "", EarthPosition(0.0, 0.0))
        val main = location.mainInfo
        // An empty delta keeps the location set just before it, while a delta with info or all
        // switches back to the main info. assertSame checks that it is the same instance.
        for ((delta, info) in listOf(LocationDelta() to other, LocationDelta(info = true) to main, LocationDelta(all = true) to main)) {
            f.setLocationInfo(other)
            // The change is sent from another thread and join waits for it. idle then runs the
            // handling that was posted to the main thread.
            thread { location.onChange.dispatch(ValueEvent(delta)) }.join()
            idle()
            assertSame(info, f.locationInfo)
        }
    }

    @Test
    fun progressView() {
        val f = Launch.start().f
        val progress = f.requireView().findViewById<ViewGroup>(R.id.progress_view)
        f.showProgress()
        // showProgress makes the view visible, with the wait text in its second child.
        assertTrue(progress.isShown && (progress.getChildAt(1) as TextView).text == "Please wait...")
        f.hideProgress()
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun debugTestSwitches() {
        // The testing_ extras take effect only in a debug build.
        AppFlags.isDebugBuild = true
        val intent = Intent(Intent.ACTION_MAIN).putExtra("test_landscape_card", true)
        ("widgets subscriptions sale weather_settings with_test_controller open_comment alarm radar location_search " +
            "landscape_organizer landscape_organizer_scroll edit_landscape").split(" ").forEach { intent.putExtra("testing_$it", true) }
        val c = Launch.start(intent)
        idle(1000)
        assertTrue(c.get().isFinishing && AppFlags.isTestSubscriptions)
        // generateSequence stops at the first null, so this collects every activity that was
        // started, by simple class name.
        assertEquals(setOf("RadarActivity", "WeatherSettingsActivity", "AlarmListActivity"),
            generateSequence { shadowOf(c.get()).nextStartedActivity }.map { it.component!!.className.substringAfterLast('.') }.toSet())
        assertTrue(listOf(R.id.test_fragment_container, R.id.location_search_fragment, R.id.landscape_organizer_container)
            .all { c.f.childFragmentManager.findFragmentById(it) != null })
        val cards = ShadowLog.getLogs().map { it.msg.substringAfter(", ") }.filter { it.startsWith("comment=") }
        // The landscape card logs a comment of 1 first and then null.
        assertEquals(listOf("comment=1", "comment=null"), cards)
        assertFalse("reply_to_comment_params" in c.f.win.getOpenLandscapeOptions()!!)
    }

    @Test
    @Config(shadows = [FlushCount::class])
    fun pauseAndDestroyView() {
        HttpResponseCache.install(app.cacheDir, 1000)
        // The counter is top-level and shared across tests, so it is cleared before the HTTP cache
        // is used.
        flushes = 0
        val c = build().pause()
        // Pausing before the window is ready does not flush the HTTP cache; once it is ready, a
        // pause flushes it exactly once.
        assertEquals(0, flushes)
        c.resume()
        idle()
        c.pause()
        assertEquals(1, flushes)
        val win = c.f.win
        val stage = win.getRenderer().getStageView()
        c.stop().destroy()
        // Destroying the activity must remove the location and touch listeners and detach the
        // stage view.
        assertFalse(win.getModel().getLocation().onChange.hasListeners() || stage.onTouch.hasListeners() || stage.parent != null)
        UiOptions.hud.isVisible = false
        // Changing an option and then running 10 s of delayed work after the activity is destroyed
        // must not throw.
        idle(10_000)
    }
}

/**
 * Top-level because Robolectric creates the shadow instances itself; the test reads and resets it
 * directly.
 */
private var flushes = 0

@Implements(HttpResponseCache::class)
class FlushCount : ShadowHttpResponseCache() {
    @Implementation
    override fun flush() {
        flushes++
    }
}
