/*
 * Declares the weather alert activity with no behaviour of its own.
 */
package yo.weather.ui.mp

import android.app.Activity

class WeatherAlertActivity : Activity()
