package yo.lib.mp.model.location

/**
 * A point on the earth in degrees, NaN when unknown.
 */
class EarthPosition(private val latitude: Double, private val longitude: Double) {
    fun getLatitude(): Double = latitude

    fun getLongitude(): Double = longitude
}
