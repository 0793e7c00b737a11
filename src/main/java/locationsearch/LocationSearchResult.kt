package locationsearch

/**
 * A location picked in the location search. [isConfirmed] tells that the user confirmed it.
 */
class LocationSearchResult(private val locationId: String?, private val confirmed: Boolean) {
    fun getLocationId(): String? = locationId

    fun isConfirmed(): Boolean = confirmed
}
