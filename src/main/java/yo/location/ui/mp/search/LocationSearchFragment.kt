package yo.location.ui.mp.search

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import i18n.Translator
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * The location search screen: a query field over the main window.
 */
class LocationSearchFragment : Fragment() {
    /** Asks the host to close the search and show it again. */
    val onReopen = Signal()
    private var viewModel: LocationSearchViewModel? = null
    private var queryView: EditText? = null
    private var isOpenDispatched = false

    private val queryChangeListener = object : EventListener {
        override fun onEvent(value: Any?) {
            // The field's own typing comes back here too: setting the same text again would move
            // the cursor to the start.
            if (queryView?.text?.toString() != value) {
                queryView?.setText(value as String)
            }
        }
    }

    fun getViewModel(): LocationSearchViewModel {
        return viewModel ?: LocationSearchViewModel(requireArguments().getBoolean(ARG_INITIAL_HOME_SEARCH)).also { viewModel = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val viewModel = getViewModel()
        val queryView = EditText(context)
        queryView.setSingleLine()
        queryView.hint = Translator.translate("Search location")
        queryView.setText(viewModel.query)
        queryView.doAfterTextChanged { viewModel.setQuery(it.toString()) }
        this.queryView = queryView
        viewModel.onQueryChange.add(queryChangeListener)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)
        layout.isClickable = true
        layout.addView(queryView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored search is created before its host listens, so its open is not counted and
        // neither is its close.
        val onOpen = getViewModel().onOpen
        isOpenDispatched = onOpen.hasListeners()
        onOpen.dispatch()
    }

    override fun onDestroyView() {
        getViewModel().onQueryChange.remove(queryChangeListener)
        queryView = null
        if (isOpenDispatched) {
            isOpenDispatched = false
            getViewModel().onClose.dispatch()
        }
        super.onDestroyView()
    }

    fun onBackPressed(): Boolean {
        getViewModel().onHide.dispatch(true)
        return true
    }

    companion object {
        private const val ARG_INITIAL_HOME_SEARCH = "isInitialHomeSearch"
        private const val ARG_CONSENT_REQUIRED = "isConsentRequired"

        fun newInstance(isInitialHomeSearch: Boolean, isConsentRequired: Boolean): LocationSearchFragment {
            val fragment = LocationSearchFragment()
            fragment.arguments = bundleOf(
                ARG_INITIAL_HOME_SEARCH to isInitialHomeSearch,
                ARG_CONSENT_REQUIRED to isConsentRequired
            )
            return fragment
        }

        /**
         * The id of the location that the properties screen returned.
         */
        fun readLocationPropertiesResult(extras: Bundle): String? = extras.getString("locationId")
    }
}
