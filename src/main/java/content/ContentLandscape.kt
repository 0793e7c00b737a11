package content

/**
 * What a content: URL holds: a landscape file or a photo to make a landscape from.
 */
class ContentLandscape(private val landscape: Boolean, private val photo: Boolean) {
    fun isLandscape(): Boolean = landscape

    fun isPhoto(): Boolean = photo
}
