/*
 * Declares an activity for location properties with no behaviour of its own.
 */
package yo.location.ui.mp.properties

import android.app.Activity

class LocationPropertiesActivity : Activity()
