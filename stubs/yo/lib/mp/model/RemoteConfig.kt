// Stand-in for the remote config service: serves the defaults of the parameters the app reads.
package yo.lib.mp.model

class RemoteConfig {
    private val values = hashMapOf<String, Any>(
        "exit_ad_minimal_launch_count" to 3L,
        "five_star_trick" to false,
        "five_star_trick_min_stars" to 4L,
        "in_app_reviews" to true,
        "radar_load_caps_on_main_window_open" to true,
    )

    /** Set when the store says this version may no longer run. */
    var isMandatoryUpdateRequired = false

    fun getLongParameter(name: String): Long = (value(name) as Number).toLong()

    fun getBoolean(name: String): Boolean = value(name) as Boolean

    /**
     * Replaces a parameter's value, as a fetched config would.
     */
    fun set(name: String, value: Any) {
        require(name in values) { "Unknown remote parameter $name" }
        values[name] = value
    }

    private fun value(name: String): Any = checkNotNull(values[name]) { "Unknown remote parameter $name" }
}
