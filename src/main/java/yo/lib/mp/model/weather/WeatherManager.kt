package yo.lib.mp.model.weather

object WeatherManager {
    val userWeather = UserWeatherReport()

    /** The weather the user reported last. */
    class UserWeatherReport {
        var weatherId: String? = null
    }
}
