package yo.lib.mp.model.weather

import i18n.Translator

/**
 * The weather kinds a user can report, by id.
 */
object UserWeather {
    private val descriptions = mapOf(
        "clear" to "Clear",
        "partlyCloudy" to "Partly cloudy",
        "cloudy" to "Cloudy",
        "overcast" to "Overcast",
        "rain" to "Rain",
        "snow" to "Snow",
        "thunderstorm" to "Thunderstorm",
        "fog" to "Fog",
    )

    /** The ids a user can report, in the order they are offered. */
    val ids: List<String>
        get() = descriptions.keys.toList()

    /** The translated description; an unknown id is returned as it is. */
    fun getDescriptionForId(id: String): String = Translator.translate(descriptions[id] ?: id)

    fun isIdMatchingWeather(id: String, weather: MomentWeather): Boolean = weather.weatherId == id
}
