package yo.lib.mp.model.location

import yo.lib.mp.model.YoModel

/**
 * The known locations by id. It starts with the home location.
 */
object LocationInfoCollection {
    const val HOME_ID = "2950159"
    private val DEFAULT_LANDSCAPE_ID = "http://landscape.${YoModel.getRootDomain()}/l/634"

    private val infos = hashMapOf(
        HOME_ID to LocationInfo(HOME_ID, "Berlin", DEFAULT_LANDSCAPE_ID, EarthPosition(52.52, 13.405))
    )

    /**
     * An id not seen before gets an entry with unknown details: no name, the default landscape
     * and an unknown position.
     */
    fun get(id: String): LocationInfo {
        return infos.getOrPut(id) { LocationInfo(id, null, DEFAULT_LANDSCAPE_ID, EarthPosition(Double.NaN, Double.NaN)) }
    }
}
