package yo.lib.mp.model.location

/**
 * The known locations by id. It starts with the home location.
 */
object LocationInfoCollection {
    const val HOME_ID = "2950159"
    private const val DEFAULT_LANDSCAPE_ID = "com.yowindow.village"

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
