package yo.lib.mp.model.weather

/**
 * The weather at a moment; [weatherId] is one of the UserWeather ids, null when unknown.
 */
class MomentWeather(var weatherId: String? = null)
