/*
 * Debug helpers that drive the main fragment's controllers with one fixed landscape URL on the
 * app's root domain. The card and comment tests go through the fragment's landscape card
 * controller, and the organizer test goes through the main window's openLandscape with scroll
 * options. toggle decides by whether a fragment already sits in the test container: it removes
 * that fragment or adds a new PanelFragment, and commit() applies the change asynchronously.
 */
package app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import core.MpLog
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * Debug-build checks started from the launch intent's testing extras, and a test panel.
 */
class TestController(private val fragment: MainFragment) {
    /**
     * A getter, so the root domain is read again on every use rather than once.
     */
    private val testLandscapeUrl: String
        get() = "http://landscape.${YoModel.getRootDomain()}/l/634"

    fun testLandscapeCard() {
        fragment.landscapeCardController.openLandscapeCard(testLandscapeUrl)
    }

    fun testOpenComment() {
        fragment.landscapeCardController.openFromUrl("$testLandscapeUrl#commento-1")
    }

    /**
     * Opens the organizer scrolled to the test landscape.
     */
    fun testOrganizerScroll() {
        val options = HashMap<String, Any?>()
        // Both keys go to the organizer in the options map; openLandscape stores the map with the
        // landscape id.
        options["extra_scroll_to_landscape"] = testLandscapeUrl
        options["extra_scroll_to_middle"] = true
        fragment.win.openLandscape(testLandscapeUrl, options)
    }

    /**
     * Shows the test panel, or removes it when it is shown.
     */
    fun toggle() {
        val manager = fragment.childFragmentManager
        val panel = manager.findFragmentById(R.id.test_fragment_container)
        val transaction = manager.beginTransaction()
        if (panel != null) {
            transaction.remove(panel)
        } else {
            transaction.add(R.id.test_fragment_container, PanelFragment())
        }
        transaction.commit()
    }

    fun onAppReady() {
        MpLog.log("TestController.onAppReady()")
    }

    class PanelFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = TextView(inflater.context)
            view.text = "Test panel"
            return view
        }
    }
}
