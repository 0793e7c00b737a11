package guide

import guidemodel.Guide

/**
 * Tells about new landscapes; run by [controller].
 */
class NewLandscapesGuide(controller: AndroidGuideController) : Guide()
