package weather.cache

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A cache record that holds the weather of a load as the JSON object that the server sent.
 */
class WeatherJsonRecord(locationId: String, requestId: String, providerId: String) :
   WeatherCacheRecord(locationId, requestId, providerId) {
   var weather: JsonObject? = null
      private set

   override fun parseWeather(json: JsonObject?) {
      weather = json
   }

   override fun writeWeather(map: MutableMap<String, JsonElement>) {
      // The weather's keys are merged in, overwriting keys of the same name in map.
      weather?.let { map.putAll(it) }
   }

   override fun createCopy(): WeatherCacheRecord = WeatherJsonRecord(locationId, requestId, providerIdValue).also {
      // The copy shares the same JsonObject; kotlinx JSON objects are immutable.
      it.weather = weather
   }
}
