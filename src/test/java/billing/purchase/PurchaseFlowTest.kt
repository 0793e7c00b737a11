/*
 * Checks that PurchaseFlow.DefaultArgs.launchPurchaseFlow forwards to YoModel's billing
 * controller, a StorePurchaseFlow that records each launch as an id and extra-data pair.
 */
package billing.purchase

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import store.PurchaseCallback
import store.StorePurchaseFlow
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest {

    @Test
    fun defaultArgsForwardToTheBillingControllerAndRejectAHandler() {
        val flow = YoModel.billingController as StorePurchaseFlow
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val callback = object : PurchaseCallback {}
        // The controller is a shared singleton, so launches left over from other tests are cleared
        // first.
        flow.launches.clear()
        PurchaseFlow.DefaultArgs.launchPurchaseFlow(flow, activity, callback, 5, "sku", 0, null)
        PurchaseFlow.DefaultArgs.launchPurchaseFlow(flow, activity, callback, 6, "sku", 8, null)
        // With 0 the "sku" argument is passed on as extra data, but with 8 it arrives as null.
        assertEquals(listOf(5 to "sku", 6 to null), flow.launches)
        val error = runCatching {
            PurchaseFlow.DefaultArgs.launchPurchaseFlow(flow, activity, callback, 7, "sku", 0, Any())
        }.exceptionOrNull()
        assertTrue(error is UnsupportedOperationException)
        // A non-null last argument throws UnsupportedOperationException before anything is
        // recorded.
        assertEquals(2, flow.launches.size)
        assertTrue(YoModel.licenseManager.isFree)
    }
}
