package yo.lib.mp.model

import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.storage.YoStorage

private val landscapeStorageInstance = LandscapeStorage()

/**
 * The SAF folder where landscapes are saved.
 */
val YoStorage.landscapeStorage: LandscapeStorage
    get() = landscapeStorageInstance
