package app.main

import alarm.Alarm
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import core.MpLog
import i18n.Translator
import ru.vadj.mod

/**
 * Shows a ringing alarm over the main screen. Back or a tap dismisses it, and the activity leaves
 * alarm mode. The alarm stays shown while the screen is paused or stopped: only the user ends it.
 */
class AlarmController(private val fragment: MainFragment) {
    private var alarm: Alarm? = null
    private var alarmView: TextView? = null

    fun showAlarm(alarm: Alarm) {
        MpLog.log("AlarmController.showAlarm(), id=" + alarm.id)
        this.alarm = alarm
        val root = fragment.view as? ViewGroup ?: return
        val view = alarmView ?: TextView(root.context).also {
            it.gravity = Gravity.CENTER
            it.textSize = 32f
            it.setTextColor(Color.WHITE)
            it.setBackgroundColor(Color.BLACK)
            it.setOnClickListener { dismiss() }
            root.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            alarmView = it
        }
        view.text = Translator.translate("Alarm")
    }

    /**
     * The alarm-triggered intent names its alarm in the "alarmId" extra.
     */
    fun handleAlarmIntent(intent: Intent) {
        val id = intent.getLongExtra("alarmId", -1L)
        if (id == -1L) {
            MpLog.warn("AlarmController.handleAlarmIntent(), no alarmId")
            return
        }
        showAlarm(Alarm(id))
    }

    fun onPause() {}

    fun onStop() {}

    fun onBackPressed(): Boolean {
        if (alarm == null) {
            return false
        }
        dismiss()
        return true
    }

    fun dispose() {
        removeView()
        alarm = null
    }

    private fun dismiss() {
        removeView()
        alarm = null
        val activity = fragment.activity
        if (activity is mod && activity.isAlarmMode()) {
            activity.exitAlarmMode()
        }
    }

    private fun removeView() {
        val view = alarmView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        alarmView = null
    }
}
