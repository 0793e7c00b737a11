package yo.lib.mp.model.storage

/**
 * The app's storage; its parts are extension properties, e.g. landscapeStorage.
 */
object YoStorage
