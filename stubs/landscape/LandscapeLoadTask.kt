// Stand-in for the engine's load of a landscape into a landscape view; it finishes as soon as it starts.
package landscape

import android.content.Context
import rs.lib.mp.task.Task

class LandscapeLoadTask(val context: Context, val landscapeId: String) : Task() {
    /** Whether the load holds the landscape storage's write lock. */
    var writeLock = true
}
