/*
 * Declares an activity for weather settings with no behaviour of its own.
 */
package yo.host.ui.options

import android.app.Activity

class WeatherSettingsActivity : Activity()
