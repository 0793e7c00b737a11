/*
 * A weather alert identified only by its id string.
 */
package yo.lib.mp.model.weather.alert

class WeatherAlert(val id: String)
