package yo.lib.mp.model

import adconsent.AndroidConsentController
import android.os.Build
import billing.purchase.PurchaseFlow
import rs.lib.mp.event.Signal
import store.StorePurchaseFlow
import yo.lib.mp.model.location.LocationManager

/**
 * App-wide model state and build flags. This build is the free edition.
 */
object YoModel {
    /** The root domain of the app's own servers; landscapes and app links live on its sub-domains. */
    private const val ROOT_DOMAIN = "yo-app.example"

    private val locations = LocationManager()

    val edition = Edition.FREE
    var store = Store.PLAY_STORE
    val isRustore: Boolean
        get() = store == Store.RUSTORE
    val licenseManager = LicenseManager()
    val isFree: Boolean
        get() = licenseManager.isFree

    /** Ads ship only in the free edition. */
    val isAdsAvailable: Boolean
        get() = edition == Edition.FREE

    /** Subscriptions are sold only in the free edition. */
    val billingController: PurchaseFlow? by lazy { if (edition == Edition.FREE) StorePurchaseFlow() else null }

    /** Set when the store reports a newer version of the app. */
    var isAppUpdateAvailable = false
    val isSberDevice: Boolean
        get() = Build.MANUFACTURER.equals("SberDevices", ignoreCase = true)
    var toForceFullScreenActivities = false
    val isAlarmClockSupported = true
    val options = Options()
    val ad = Ad()
    val radar = Radar()
    val remoteConfig = RemoteConfig()

    fun getRootDomain(): String = ROOT_DOMAIN

    fun getLocationManager(): LocationManager = locations

    /** The options are kept in memory, so they are loaded from the start. */
    class Options {
        val isLoaded = true
        val onChange = Signal()
    }

    class Ad {
        val consentController: AndroidConsentController? by lazy {
            if (isAdsAvailable) AndroidConsentController() else null
        }
    }
}
