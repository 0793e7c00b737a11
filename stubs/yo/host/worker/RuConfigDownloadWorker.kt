// Stand-in for the remote config download job: there is no config server, so nothing is fetched.
package yo.host.worker

import droid.AndroidLog

object RuConfigDownloadWorker {
    fun start() {
        AndroidLog.log("RuConfigDownloadWorker.start(): no config server")
    }
}
