package yo.lib.mp.model.location

import yo.lib.model.location.Location

/**
 * The user's locations: the home, set from the setting yo.home here, and the location models
 * by id.
 */
class LocationManager {
    var homeId: String? = System.getProperty("yo.home")
    private val locations = HashMap<String, Location>()

    fun getHome(): LocationInfo? = homeId?.let { LocationInfoCollection.get(it) }

    /**
     * Throws IllegalStateException "No home" where homeId is null.
     */
    fun resolveHomeId(): String = checkNotNull(homeId) { "No home" }

    /**
     * One Location per id, made on first ask and kept after.
     */
    fun getLocation(id: String): Location = locations.getOrPut(id) { Location(id) }
}
