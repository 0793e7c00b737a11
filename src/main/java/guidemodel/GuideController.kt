package guidemodel

/**
 * Starts the guides of a window. [isStarted] holds between [start] and [dispose].
 */
open class GuideController {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    open fun dispose() {
        isStarted = false
    }
}
