package yo.lib.mp.model.location

/**
 * What changed in a [Location]: everything, or the main location info only.
 */
class LocationDelta(val all: Boolean = false, val info: Boolean = false)
