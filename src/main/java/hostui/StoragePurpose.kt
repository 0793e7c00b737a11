/*
 * Reasons for picking a storage folder; only saving a landscape exists.
 */
package hostui

enum class StoragePurpose {
    SAVE_LANDSCAPE
}
