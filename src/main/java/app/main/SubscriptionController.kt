package app.main

import android.content.Intent
import android.net.Uri
import chrono.TimeUtil
import core.MpLog
import yo.lib.mp.model.YoModel

/**
 * Subscriptions of the free edition. Purchases are the store's business (YoModel.billingController);
 * this side opens the store's subscription screen for a result, and checks the licence when the
 * app comes back, at most once per [CHECK_INTERVAL_MS] unless forced.
 */
class SubscriptionController(private val fragment: MainFragment) {
    private var isStarted = false
    private var lastCheckMs = 0L

    fun start() {
        isStarted = true
        checkSubscriptions(true)
    }

    fun checkSubscriptions(isForced: Boolean) {
        if (!isStarted) {
            return
        }
        val now = TimeUtil.now()
        if (!isForced && now - lastCheckMs < CHECK_INTERVAL_MS) {
            return
        }
        lastCheckMs = now
        val licenseManager = YoModel.licenseManager
        MpLog.log("checkSubscriptions(), isFree=" + licenseManager.isFree + ", isTrial=" + licenseManager.isTrial)
    }

    /**
     * [source] tells where the request came from; the screen's result comes back as [resultCode].
     */
    fun openSubscription(source: Int, resultCode: Int) {
        MpLog.log("openSubscription(), source=$source")
        val packageName = fragment.requireContext().packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SUBSCRIPTIONS_URL + packageName))
        fragment.activityResultController.startForResult(resultCode, fragment, intent)
    }

    fun dispose() {
        isStarted = false
    }

    companion object {
        private const val CHECK_INTERVAL_MS = 600000L
        private const val SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions?package="
    }
}
