package window

/**
 * The wizard that makes a new landscape. [Source] is what the landscape is made from.
 */
class LandscapeWizard {
    sealed class Source {
        data class Photo(val uri: String) : Source()
    }
}
