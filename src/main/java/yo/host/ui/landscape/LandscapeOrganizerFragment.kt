package yo.host.ui.landscape

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import organizer.OrganizerFragment
import yo.app.R

class LandscapeOrganizerFragment : OrganizerFragment() {
    companion object {
        /**
         * Opens the organizer for the landscape [uri] over [fragment]'s screen, on its back stack.
         * [requestCode] goes into the arguments with [args], for the result the organizer returns.
         */
        @JvmStatic
        fun open(fragment: Fragment, uri: Uri, requestCode: Int, args: Bundle) {
            val arguments = Bundle(args)
            arguments.putString("uri", uri.toString())
            arguments.putInt("requestCode", requestCode)
            val organizer = LandscapeOrganizerFragment()
            organizer.arguments = arguments
            fragment.childFragmentManager.beginTransaction()
                .replace(R.id.landscape_organizer_container, organizer)
                .addToBackStack(null)
                .commit()
        }
    }
}
