package organizer

import androidx.fragment.app.Fragment

/**
 * A landscape organizer screen shown over the main screen; back closes it.
 */
open class OrganizerFragment : Fragment()
