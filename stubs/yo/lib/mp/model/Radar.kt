// Stand-in for the radar service: records that its capabilities were asked for.
package yo.lib.mp.model

class Radar {
    var isLoadRequested = false
        private set

    fun load() {
        isLoadRequested = true
    }
}
