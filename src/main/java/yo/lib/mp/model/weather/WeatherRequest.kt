package yo.lib.mp.model.weather

/**
 * A load of one kind of weather ("current" or "forecast") of a location; manual when the user
 * asked for it.
 */
class WeatherRequest(private val locationId: String, private val requestId: String, val manual: Boolean) {
    fun getLocationId(): String = locationId

    /**
     * Used both in the cache key and as the server's request parameter.
     */
    fun getRequestId(): String = requestId
}
