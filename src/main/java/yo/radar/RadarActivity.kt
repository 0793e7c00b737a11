/*
 * Declares the radar activity with no behaviour of its own.
 */
package yo.radar

import android.app.Activity

class RadarActivity : Activity()
