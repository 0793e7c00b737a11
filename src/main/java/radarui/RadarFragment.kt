package radarui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * The radar map screen.
 */
class RadarFragment : Fragment() {
    companion object {
        /**
         * Centers the map at [latitude], [longitude], for the location [locationId].
         */
        fun createArguments(latitude: Double, longitude: Double, locationId: String?): Bundle {
            return bundleOf("latitude" to latitude, "longitude" to longitude, "locationId" to locationId)
        }
    }
}
