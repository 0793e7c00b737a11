package com.android.deskclock

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import core.MpLog

/**
 * Initialises the alarm clock after boot or a time change, and when the app starts. No alarm is
 * scheduled ahead here: the alarm monitor reports alarms while the main screen is started, so
 * there is nothing to arm yet and the receiver only records the event.
 */
class YoAlarmInitReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        MpLog.log("YoAlarmInitReceiver.onReceive(), action=" + intent.action)
    }

    companion object {
        @JvmStatic
        fun init(activity: Activity?) {
            if (activity == null) {
                return
            }
            MpLog.log("YoAlarmInitReceiver.init()")
        }
    }
}
