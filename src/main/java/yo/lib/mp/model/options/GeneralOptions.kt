package yo.lib.mp.model.options

import yo.lib.mp.model.YoModel

/**
 * The user's general options, kept in memory. A change that affects the screen is announced
 * through YoModel.options.onChange.
 */
object GeneralOptions {
    var toShowExitConfirmation = true
    var toShowUnlimitedVsFreeAlert = true
    var isImmersiveMode = false
        set(value) {
            if (field != value) {
                field = value
                YoModel.options.onChange.dispatch()
            }
        }
    var wasPhotoLandscapeMade = false
    var rateClickedGmt = 0L
    var radarLastUseTimestamp = 0L
    val backgroundLocationDisabledGuide = GuideState()
    val seenFeatures = HashSet<String>()

    fun markFeatureSeen(id: String) {
        seenFeatures.add(id)
    }

    class GuideState {
        /** When the guide was last shown, 0 if never. */
        var timestamp = 0L
    }
}
