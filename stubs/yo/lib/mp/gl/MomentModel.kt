// Stand-in for the main window's moment model: the moment shown, its location and its weather.
package yo.lib.mp.gl

import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.MomentWeather

class MomentModel(location: Location) {
    val moment = Moment()
    val location = MomentLocation(location)
    val weatherController = MomentWeatherController()
}

/**
 * The set* calls take effect on [apply]. The applied [localDay] and [localTime] are 0 when unset.
 */
class Moment {
    private var day = 0L
    private var time = 0L
    private var live = true
    var localDay = 0L
        private set
    var localTime = 0L
        private set
    var isLive = true
        private set

    fun setLocalDay(value: Long) {
        day = value
        live = false
    }

    fun setLocalTime(value: Long) {
        time = value
        live = false
    }

    fun setLive() {
        day = 0L
        time = 0L
        live = true
    }

    fun apply() {
        localDay = day
        localTime = time
        isLive = live
    }
}

class MomentLocation(private val location: Location) {
    val isHome: Boolean
        get() = location.mainResolvedId == location.locationManager.homeId
}

/**
 * No weather provider is behind the stand-in, so [providerWeather] stays null unless set.
 */
class MomentWeatherController {
    var providerWeather: MomentWeather? = null
}
