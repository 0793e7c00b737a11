package migration

import rs.lib.mp.task.Task
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

/**
 * Moves the landscape storage into a newly picked folder: once a folder is available, the storage
 * is set up there before landscapes are saved into it.
 */
class StorageMigrationTask : Task() {
    /**
     * The move takes time, so it runs in a later step on [threadController]: the caller's progress
     * view stays on screen until the task finishes.
     */
    override fun doStart() {
        threadController.post {
            val storage = YoStorage.landscapeStorage
            if (!storage.isInitialized) {
                storage.init()
            }
            done()
        }
    }

    companion object {
        /**
         * True when a storage folder is available but the storage has not been set up in it.
         */
        fun isRequired(): Boolean {
            val storage = YoStorage.landscapeStorage
            return storage.isStorageDirAvailable && !storage.isInitialized
        }
    }
}
