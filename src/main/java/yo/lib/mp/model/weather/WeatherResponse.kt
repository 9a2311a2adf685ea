package yo.lib.mp.model.weather

import kotlinx.serialization.json.JsonElement

/**
 * What the weather server answered to a request.
 */
class WeatherResponse(private val request: WeatherRequest, private val json: JsonElement?, private val success: Boolean) {
    fun getRequest(): WeatherRequest = request

    fun getJson(): JsonElement? = json

    /**
     * The json is kept whatever this says.
     */
    fun isSuccess(): Boolean = success
}
