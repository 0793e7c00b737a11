// Stand-in for the engine's landscape load from a Uri; it finishes as soon as it starts.
package loading

import android.net.Uri
import rs.lib.mp.task.Task

class LoadTask(val uri: Uri) : Task()
