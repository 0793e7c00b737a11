/*
 * App editions; YoModel checks FREE to enable ads, billing and free licences.
 */
package yo.lib.mp.model

enum class Edition {
    FREE,
    UNLIMITED,
}
