// Stand-ins for the main window's GL-side controllers: dream and wallpaper modes, weather, landscape editing, initial state.
package yo.lib.mp.gl

import android.content.Intent
import core.AppFlags
import window.LandscapeWizard

class DreamController {
    fun exit() {
        AppFlags.isDreamMode = false
    }
}

class WallpaperController {
    fun exit() {
        AppFlags.isWallpaperMode = false
    }
}

class WeatherController {
    var reloadCount = 0
        private set

    fun reload() {
        reloadCount++
    }
}

/**
 * Records the [source] of the wizard last started; the wizard ends at once and calls [onFinish].
 */
class EditLandscapeController {
    var source: LandscapeWizard.Source? = null
        private set

    fun startWizard(source: LandscapeWizard.Source, onFinish: (() -> Unit)? = null) {
        this.source = source
        onFinish?.invoke()
    }
}

/**
 * What the window was started with: a VIEW intent with data asks it to open a landscape.
 */
class InitialState(private val intent: Intent?) {
    fun hasLandscapeToOpen(): Boolean = intent != null && intent.action == Intent.ACTION_VIEW && intent.data != null
}
