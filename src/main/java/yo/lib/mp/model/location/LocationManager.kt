package yo.lib.mp.model.location

import rs.lib.mp.event.Signal
import yo.lib.mp.model.location.geo.GeoLocationInfo

/**
 * The home, the detected position, and the changes made to locations. Changes are marked with
 * [invalidate] and announced by the next [apply].
 */
class LocationManager {
    val homeId = LocationInfoCollection.HOME_ID

    /** The home the user picked; null while the home follows the detected position. */
    var fixedHomeId: String? = homeId
    val geoLocationInfo = GeoLocationInfo()
    val onChange = Signal()
    private var isInvalid = false

    /**
     * The home alias becomes the home id; any other id is already a city id.
     */
    fun resolveCityId(id: String): String = if (id == HOME_ALIAS) homeId else id

    fun invalidate() {
        isInvalid = true
    }

    fun apply() {
        if (!isInvalid) {
            return
        }
        isInvalid = false
        onChange.dispatch()
    }

    companion object {
        const val HOME_ALIAS = "#home"
    }
}
