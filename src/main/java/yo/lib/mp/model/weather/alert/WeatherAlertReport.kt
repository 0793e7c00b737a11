package yo.lib.mp.model.weather.alert

/**
 * The alerts in force at a location.
 */
class WeatherAlertReport(val alerts: List<WeatherAlert>)
