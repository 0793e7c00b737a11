package yo.lib.mp.model.location.geo

/**
 * The last detected position in degrees, NaN while unknown.
 */
class GeoLocationInfo {
    var latitude = Double.NaN
    var longitude = Double.NaN
}
