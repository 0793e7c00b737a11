package yo.lib.mp.model.landscape.saf

/**
 * The landscape folder picked through the storage access framework.
 */
class LandscapeStorage {
    var isInitialized = false
        private set

    /** The picked folder, null until one is picked or after it is forgotten. */
    var storageDirUri: String? = null

    val isStorageDirAvailable: Boolean
        get() = storageDirUri != null

    fun init() {
        isInitialized = true
    }

    fun forgetCurrentStorageFolder() {
        storageDirUri = null
        isInitialized = false
    }
}
