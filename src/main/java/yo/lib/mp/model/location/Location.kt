package yo.lib.mp.model.location

import rs.lib.mp.event.Signal
import rs.lib.mp.event.ValueEvent

/**
 * The main location of a window. It starts at the home, and looks its info up again after each
 * [LocationManager.apply]. [onChange] delivers a ValueEvent of a [LocationDelta].
 */
class Location(val locationManager: LocationManager) {
    var mainId: String? = null
        private set
    var mainResolvedId: String? = null
        private set
    var mainInfo: LocationInfo? = null
        private set
    val onChange = Signal()

    /** The main location is the detected one when it is the home and no home was picked. */
    val isMainGeoLocation: Boolean
        get() = mainResolvedId == locationManager.homeId && locationManager.fixedHomeId == null

    init {
        select(LocationManager.HOME_ALIAS)
        locationManager.onChange.add { select(checkNotNull(mainId)) }
    }

    fun select(locationId: String) {
        val resolvedId = locationManager.resolveCityId(locationId)
        mainId = locationId
        mainResolvedId = resolvedId
        mainInfo = LocationInfoCollection.get(resolvedId)
        onChange.dispatch(ValueEvent(LocationDelta(all = true)))
    }

    fun mainSelectLandscape(landscapeId: String) {
        checkNotNull(mainInfo).landscapeId = landscapeId
        onChange.dispatch(ValueEvent(LocationDelta(info = true)))
    }
}
