// Stand-in for the GL engine of the main window: its stage and its queue of landscape loads.
package yo.lib.mp.gl

import android.content.Context
import rs.lib.mp.task.CompositeTask

class Engine(context: Context) {
    val stage = Stage(context)
    val taskQueue = CompositeTask()
}

class Stage(context: Context) {
    val landscapeView = LandscapeView(context)
}

class LandscapeView(val context: Context)
