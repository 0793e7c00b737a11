package ru.vadj

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.main.BaseFragment
import app.main.MainFragment
import rs.lib.mp.event.Signal
import yo.app.R

/**
 * The host activity. It puts MainFragment into its layout and forwards the activity callbacks
 * that Fragment lacks. In alarm mode it shows over the lock screen and turns the screen on.
 */
@Suppress("ClassName")
class mod : FragmentActivity() {
    /**
     * Dispatched with the new focus state when the window gains or loses focus.
     */
    val onWindowEvent = Signal()
    private var alarmMode = false
    // Not resumed yet until the first onResume
    private var activityPaused = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_fragment_container, MainFragment()).commitNow()
        }
    }

    private fun fragment(): BaseFragment? =
        supportFragmentManager.findFragmentById(R.id.main_fragment_container) as? BaseFragment

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        fragment()?.onNewIntent(intent)
    }

    override fun onBackPressed() {
        if (fragment()?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        activityPaused = false
    }

    override fun onPause() {
        activityPaused = true
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        fragment()?.onPostResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        onWindowEvent.dispatch(hasFocus)
        fragment()?.onWindowFocusChanged(hasFocus)
    }

    fun isActivityPaused(): Boolean = activityPaused

    fun isAlarmMode(): Boolean = alarmMode

    fun enterAlarmMode() {
        alarmMode = true
        applyAlarmMode()
    }

    fun exitAlarmMode() {
        alarmMode = false
        applyAlarmMode()
    }

    fun exitApp() {
        finish()
    }

    private fun applyAlarmMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(alarmMode)
            setTurnScreenOn(alarmMode)
            return
        }
        @Suppress("DEPRECATION")
        val flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        if (alarmMode) window.addFlags(flags) else window.clearFlags(flags)
    }
}
