/*
 * Launches the host activity under Robolectric from system properties and prints its state to
 * standard output. The companion object holds helpers that the other tests reuse. run builds an
 * intent from the action, data and extras properties and passes it to start, which sets the
 * activity up and drains the main looper. It then prints readiness, the visible view tree, showing
 * dialogs, toasts, started activities and log lines, in that order. printViews and dialogText both
 * walk the view hierarchy recursively, and fragmentOf and dialogText only have something to read
 * once start has run.
 */
package app.main

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import ru.vadj.mod

/**
 * Starts the app the way its host does and prints what the screen shows. Run it with
 * `mvn test -Dtest=Launch -Daction=... -Ddata=... -Dextras=key=value,...`; the tests share [start].
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun run() {
        // With no action property the intent falls back to ACTION_MAIN, the same default that
        // start uses.
        val intent = Intent(System.getProperty("action") ?: Intent.ACTION_MAIN)
        System.getProperty("data")?.let { intent.data = Uri.parse(it) }
        // Entries without '=' are dropped. limit = 2 keeps any later '=' inside the value, so
        // a=b=c gives key a and value b=c. Only the exact strings true and false become boolean
        // extras; anything else, numbers included, stays a string.
        System.getProperty("extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            when (value) {
                "true", "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        val activity = start(intent).get()
        val fragment = fragmentOf(activity)
        println("== app ready: ${fragment.isAppReady()}")
        println("== screen")
        printViews(activity.window.decorView, "  ")
        println("== dialogs")
        // Only dialogs still showing are printed; dismissed ones remain in ShadowDialog's list and
        // are filtered out here.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { println("  " + dialogText(it)) }
        println("== toasts: ${ShadowToast.shownToastCount()}")
        ShadowToast.getTextOfLatestToast()?.let { println("  latest: $it") }
        println("== activities started")
        val app = shadowOf(activity)
        // nextStartedActivity removes each intent as it returns it and yields null when none
        // remain, which ends the sequence, so printing consumes the queue.
        generateSequence { app.nextStartedActivity }.forEach { println("  $it ${it.extras}") }
        println("== log")
        ShadowLog.getLogs().forEach { println("  ${it.tag}: ${it.msg}") }
    }

    private fun printViews(view: View, indent: String) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Names are looked up only for views that have an id. An id that doesn't resolve prints
        // without a name instead of throwing.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println(indent + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
        }
    }

    companion object {
        /**
         * Builds the host activity with [intent] and idles the main looper until the app is ready.
         */
        fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<mod> {
            // setup() runs create, start, postCreate, resume and visible; the extra idle then runs
            // posted work before the controller is handed back.
            val controller = Robolectric.buildActivity(mod::class.java, intent).setup()
            idle()
            return controller
        }

        fun idle() {
            shadowOf(Looper.getMainLooper()).idle()
        }

        /**
         * first() throws NoSuchElementException when no MainFragment is attached, so call it only
         * after the activity has been created.
         */
        fun fragmentOf(activity: mod): MainFragment =
            activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()

        fun dialogText(dialog: Dialog): String {
            val texts = ArrayList<String>()
            fun collect(view: View) {
                // Collects visible, non-empty text in depth-first layout order, which is the order
                // the " | " joined result shows it, as in ":( | Live wallpaper error".
                if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty()) texts.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
            }
            // A dialog without a window yields an empty string.
            dialog.window?.decorView?.let { collect(it) }
            return texts.joinToString(" | ")
        }
    }
}
