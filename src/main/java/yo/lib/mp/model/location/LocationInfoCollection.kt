package yo.lib.mp.model.location

/**
 * The LocationInfo of each location whose info has been downloaded.
 */
object LocationInfoCollection {
    private val infos = HashMap<String, LocationInfo>()

    /**
     * find gives null where get would make an empty info; get never stores what it makes.
     */
    fun find(id: String): LocationInfo? = infos[id]

    /**
     * The info of a location, empty where none has been downloaded.
     */
    fun get(id: String): LocationInfo = infos[id] ?: LocationInfo(id, null)

    fun put(info: LocationInfo) {
        infos[info.id] = info
    }
}
