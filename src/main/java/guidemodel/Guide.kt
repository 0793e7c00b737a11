package guidemodel

/**
 * A guide shown over the main screen. A forced guide is shown even when guides were already seen.
 */
abstract class Guide {
    var isForced = false
}
