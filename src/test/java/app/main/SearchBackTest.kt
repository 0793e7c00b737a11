/*
 * Covers the location search panel inside the main fragment and the order in which back presses
 * close overlays. start launches the host, optionally opens search and drains the looper. search
 * and shown look up child fragments by container id, and vm reads the search fragment's view
 * model, whose events the tests dispatch to drive the fragment. Editor removes itself on back.
 * Settings captured at construction are written back in reset, because they outlive a single test.
 */
package app.main

import alarm.Alarm
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.main.Launch.Companion.idle
import core.AppFlags
import hostui.BackHandlingFragment
import locationsearch.LocationSearchResult
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.setQualifiers
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import perms.LocationPermissions
import ru.vadj.mod
import searchevent.*
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.*
import yo.location.ui.mp.search.LocationSearchFragment

@RunWith(RobolectricTestRunner::class)
class SearchBackTest {
    /**
     * Read when the test instance is built so that reset can restore them.
     */
    private val sessions = GeneralSettings.activitySessionCount
    private val stopTime = GeneralSettings.activityStopTimestamp
    private val manager = YoModel.getLocationManager()
    private lateinit var a: mod
    private lateinit var f: MainFragment

    @After
    fun reset() {
        GeneralSettings.activitySessionCount = sessions
        GeneralSettings.activityStopTimestamp = stopTime
        manager.fixedHomeId = manager.homeId
        AppFlags.isTvMode = false
        AppFlags.isDebugBuild = false
        YoModel.licenseManager.isTrial = false
        GeneralOptions.toShowExitConfirmation = true
        DebugOptions.isSplashAdsDisabled = false
    }

    private fun start(search: Boolean = true) = Launch.start().also {
        a = it.get()
        f = Launch.fragmentOf(a)
        if (search) f.openLocationSearch()
        idle()
    }

    private fun search() = shown(R.id.location_search_fragment) as LocationSearchFragment?
    private fun vm() = search()!!.getViewModel()
    /**
     * Idles after each press so that fragment transactions and posted work finish before the next
     * check.
     */
    private fun back() = a.onBackPressed().also { idle() }
    private fun mainId() = f.win.getModel().getLocation().mainId
    private fun shown(id: Int) = f.childFragmentManager.findFragmentById(id)

    class Editor : Fragment(), BackHandlingFragment {
        // Consumes back by removing itself, so one press closes exactly this editor.
        override fun onBackPressed() = true.also { parentFragmentManager.beginTransaction().remove(this).commit() }
    }

    @Test
    fun openSearch() {
        // With no fixed home, search opens as the initial home search.
        manager.fixedHomeId = null
        start(false)
        val n = f.win.getChildWindowCount()
        // Opening twice must leave a single search panel, one child window more than before.
        repeat(2) { f.openLocationSearch(); idle() }
        assertTrue(search()!!.isVisible && vm().isInitialHomeSearch() && f.win.getChildWindowCount() == n + 1)
        val field = (search()!!.requireView() as ViewGroup).getChildAt(0) as EditText
        "Pa".forEach { field.text.insert(field.selectionStart, "$it") }
        assertEquals("Pa", vm().query)
    }

    @Test
    fun searchResult() {
        start(false)
        f.openLocationSearch(true)
        idle()
        // Dispatching onReopen replaces the fragment with a new, visible instance that keeps the
        // initial home search mode.
        val first = search()!!.also { it.onReopen.dispatch() }
        idle()
        assertTrue(search() !== first && search()!!.isVisible && vm().isInitialHomeSearch())
        val refreshes = f.win.getRefreshCount()
        // Selecting a location closes search, makes 42 the main id and refreshes once.
        vm().onLocationSelected.dispatch(LocationSearchResult("42", true))
        idle()
        assertNull(search())
        assertTrue(mainId() == "42" && f.win.getRefreshCount() == refreshes + 1)
    }

    @Test
    fun permissionRequest() {
        start()
        var results: IntArray? = null
        vm().onPermissionRequest.dispatch(PermissionRequest { results = it })
        val asked = LocationPermissions.get()
        assertArrayEquals(asked, shadowOf(a).lastRequestedPermission.requestedPermissions)
        // Under request code 2, the grant results reach the pending request's callback unchanged.
        f.onRequestPermissionsResult(2, asked, intArrayOf(0, -1))
        assertArrayEquals(intArrayOf(0, -1), results)
    }

    @Test
    fun openActivityRequests() {
        start()
        val sa = shadowOf(a)
        fun open(code: Int, params: OpenActivityRequest.Params? = null): Intent =
            vm().onOpenActivityRequest.dispatch(OpenActivityRequest(params, code)).let { sa.nextStartedActivityForResult.intent }
        // For request 13, the first phrase in the results list becomes the query.
        sa.receiveResult(open(13), RESULT_OK, Intent().putStringArrayListExtra("android.speech.extra.RESULTS", arrayListOf("Paris", "Rome")))
        assertEquals("Paris", vm().query)
        // Request 12 opens the app's package details page, and the return asks for location
        // permissions again.
        sa.receiveResult(open(12).also { assertEquals("package:yo.app.free", it.dataString) }, 0, null)
        assertArrayEquals(LocationPermissions.get(), sa.lastRequestedPermission.requestedPermissions)
        // Request 9 passes its params as extras. An OK result naming the location changes the main
        // location and closes search.
        val props = open(9, OpenActivityRequest.Params(mapOf("locationId" to "42")))
        assertEquals("42", props.getStringExtra("locationId"))
        var changed = false
        manager.onChange.once { changed = true }
        sa.receiveResult(props, RESULT_OK, Intent().putExtra("locationId", "42"))
        idle()
        assertTrue(changed && mainId() == "42" && search() == null)
    }

    @Test
    fun toastEvent() {
        start()
        vm().onToast.dispatch(ToastEvent("Hi", 3500))
        // A 3500 ms duration maps to Toast.LENGTH_LONG, whose value is 1.
        assertTrue(ShadowToast.showedToast("Hi") && ShadowToast.getLatestToast().duration == 1)
    }

    @Test
    fun restoredSearch() {
        val saved = Bundle()
        start().saveInstanceState(saved).pause().stop().destroy()
        // The restored activity is resumed but not made visible, so the app is not ready and the
        // restored search fragment stays hidden until visible() runs.
        val restored = buildActivity(mod::class.java).create(saved).start().resume()
        a = restored.get()
        f = Launch.fragmentOf(a)
        assertTrue(!f.isAppReady() && search()!!.isHidden)
        restored.visible()
        assertTrue(search()!!.isVisible)
        // onHide with false removes the search fragment.
        vm().onHide.dispatch(false)
        idle()
        assertNull(search())
    }

    @Test
    fun backOrder() {
        // With the activity only created, started and resumed, one back press already finishes it.
        assertTrue(buildActivity(mod::class.java).create().start().resume().get().also { it.onBackPressed() }.isFinishing)
        start()
        // Stacks up an alarm, the test panel, an editor, search and the organizer, so each back
        // press has a layer to close.
        host.Host.getAlarmMonitor().onAlarmStart.dispatch(Alarm(1))
        f.testController.toggle()
        f.childFragmentManager.beginTransaction().add(R.id.landscape_edit_fragment, Editor()).commit()
        LandscapeOrganizerFragment.open(f, Uri.parse("x"), 22, Bundle.EMPTY)
        f.win.openLandscapeOrganizer()
        idle()
        val ids = listOf(R.id.test_fragment_container, R.id.landscape_edit_fragment, R.id.location_search_fragment,
            R.id.landscape_organizer_container)
        // The first press leaves alarm mode.
        back()
        assertFalse(a.isAlarmMode())
        // Each further press closes the first remaining fragment in ids order. At i = 4 none is
        // left, and that press closes the window's organizer itself.
        for (i in 0..4) {
            assertEquals(ids.drop(i), ids.filter { shown(it) != null })
            back()
        }
        assertFalse(f.win.isLandscapeOrganizerOpen() || a.isFinishing)
        GeneralOptions.toShowExitConfirmation = false
        // With exit confirmation off, the next press finishes the activity.
        back()
        assertTrue(a.isFinishing)
    }

    @Test
    fun exitRequest() {
        start()
        vm().onLocationSelected.dispatch(LocationSearchResult("42", true))
        idle()
        GeneralSettings.activitySessionCount = 2
        AppFlags.isDebugBuild = true
        // After another location is chosen, the first back returns to home without a dialog, and
        // the second shows the exit dialog.
        back()
        assertTrue(mainId() == "#home" && ShadowDialog.getLatestDialog() == null)
        back()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        for (breaker in listOf({ YoModel.licenseManager.isTrial = true }, { GeneralOptions.toShowExitConfirmation = false },
            { DebugOptions.isSplashAdsDisabled = true }, { GeneralSettings.activitySessionCount = 2 }, { setQualifiers("+land") })) {
            // Each case starts from reset, which also clears isDebugBuild, then sets three
            // sessions and applies one breaker; none of them shows a dialog.
            reset()
            GeneralSettings.activitySessionCount = 3
            breaker()
            ShadowDialog.reset()
            back()
            assertNull(ShadowDialog.getLatestDialog())
        }
        assertTrue(a.isFinishing)
        // Adding sw600dp brings the dialog back, even with the landscape qualifier from the loop
        // still in place.
        setQualifiers("+sw600dp")
        back()
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tvBackOpensClockPanel() {
        AppFlags.isTvMode = true
        start(false)
        GeneralOptions.toShowExitConfirmation = false
        back()
        // In TV mode the first back opens the clock panel instead of finishing; the second back
        // finishes.
        assertTrue(f.win.getRenderer().getMainScreen().getClockPanel().isOpen() && !a.isFinishing)
        back()
        assertTrue(a.isFinishing)
    }
}
