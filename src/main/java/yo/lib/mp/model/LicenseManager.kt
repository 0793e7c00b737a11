package yo.lib.mp.model

import rs.lib.mp.event.Signal

/**
 * The licence of this install: free in the free edition until a purchase is recorded, and not a
 * trial.
 */
class LicenseManager {
    var isPurchased = false
    var isTrial = false
    val isFree: Boolean
        get() = YoModel.edition == Edition.FREE && !isPurchased
    val localDiscount = LocalDiscount()
    val onChange = Signal()

    /**
     * Tells listeners that the licence or the local discount changed.
     */
    fun change() {
        onChange.dispatch()
    }

    /**
     * A discount granted on this device, e.g. by a promo link.
     */
    class LocalDiscount {
        var yearDiscountId: String? = null
        var expirationGmt = 0L
    }
}
