// Stand-in for the renderer's frames-per-second overlay.
package render

import app.main.MainFragment

class FpsViewController(fragment: MainFragment) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    fun dispose() {
        isStarted = false
    }
}
