package catalog

/**
 * A landscape shown as a card in the catalog.
 */
class LandscapeItem(val category: String, val url: String) {
    var shortId: String = url
    var thumbnailUrl: String? = null
    private var selected = false

    fun setSelected(value: Boolean) {
        selected = value
    }
}
