package yo.location.ui.mp.search

import i18n.Translator
import locationsearch.LocationSearchResult
import rs.lib.mp.event.Signal
import searchevent.PermissionRequest
import searchevent.ToastEvent
import util.PermissionUtil

/**
 * The state of the location search and the requests it sends to its host.
 */
class LocationSearchViewModel(private val isInitialHomeSearch: Boolean) {
    /** Asks to hide the search; the value tells whether to animate. */
    val onHide = Signal()
    val onLocationSelected = Signal()
    val onPermissionRequest = Signal()
    val onOpenActivityRequest = Signal()
    val onOpen = Signal()
    val onClose = Signal()
    val onToast = Signal()
    /** The query changed from outside the text field, e.g. by speech. */
    val onQueryChange = Signal()
    var query = ""
        private set

    fun isInitialHomeSearch(): Boolean = isInitialHomeSearch

    fun setQuery(value: String) {
        if (query == value) {
            return
        }
        query = value
        onQueryChange.dispatch(value)
    }

    /**
     * The host has applied the selected location, so the search is done.
     */
    fun onSearchResult(result: LocationSearchResult) {
        onHide.dispatch(true)
    }

    /**
     * Back from the app's system settings, where the location permission can be allowed. Asking
     * again answers at once, without a dialog.
     */
    fun onAppSettingsResult() {
        onPermissionRequest.dispatch(PermissionRequest { grantResults ->
            if (grantResults.isEmpty() || !PermissionUtil.allGranted(grantResults)) {
                onToast.dispatch(ToastEvent(Translator.translate("Location permission denied"), 3500))
            }
        })
    }

    /**
     * The properties screen confirmed a location: it becomes the selected one.
     */
    fun onLocationPropertiesResult(locationId: String?) {
        if (locationId != null) {
            onLocationSelected.dispatch(LocationSearchResult(locationId, true))
        }
    }
}
