package yo.lib.model.location

import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * A location of the user's and its weather.
 */
class Location(val id: String) {
    val weather = LocationWeather(id)

    /**
     * Null until the location's info is put into LocationInfoCollection.
     */
    fun getInfo(): LocationInfo? = LocationInfoCollection.find(id)
}
