// Stand-in for the store's billing: flows are recorded and never complete, so the licence stays free.
package store

import android.content.Intent
import androidx.activity.ComponentActivity
import billing.purchase.PurchaseFlow

class StorePurchaseFlow : PurchaseFlow {
    /** The launchResultId and extra data of each flow launched, in order. */
    val launches = ArrayList<Pair<Int, String?>>()

    override fun handleRedirect(redirectIntent: Intent) {
    }

    override fun handleResult(resultIntent: Intent) {
    }

    override fun launchPurchaseFlow(activity: ComponentActivity, onSuccess: PurchaseCallback, launchResultId: Int, extraData: String?) {
        launches.add(launchResultId to extraData)
    }

    override fun launchUpgradeFlow(activity: ComponentActivity, launchResultId: Int, productSku: String?, source: String?, extraData: String?) {
        launches.add(launchResultId to extraData)
    }
}
