// Stand-in for the landscape importer: the landscape at the url is imported under that url as its id.
package importer

import rs.lib.mp.task.Task

class LandscapeImportTask(private val url: String) : Task() {
    /** The id of the imported landscape, null until the import is done. */
    var landscapeId: String? = null
        private set

    override fun doStart() {
        landscapeId = url
        done()
    }
}
