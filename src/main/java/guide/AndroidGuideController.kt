package guide

import guidemodel.Guide
import guidemodel.GuideController

/**
 * Runs one guide at a time; [getGuide] is the running one.
 */
class AndroidGuideController : GuideController() {
    private var guide: Guide? = null

    fun getGuide(): Guide? = guide

    fun startGuide(guide: Guide) {
        this.guide = guide
    }

    override fun dispose() {
        guide = null
        super.dispose()
    }
}
