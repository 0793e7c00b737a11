package yo.lib.mp.model.location

/**
 * What is known about a location; [landscapeId] is the landscape shown there.
 */
class LocationInfo(
    val id: String,
    val name: String?,
    var landscapeId: String,
    val earthPosition: EarthPosition,
)
