/*
 * Stores one cached weather response for a location and request kind, together with its download
 * times, expiry setting, error and station, and converts it to and from JSON. Subclasses supply
 * the weather payload through parseWeather, writeWeather and createCopy; load and toJson wrap that
 * payload in the shared fields. Both time setters pass values through normalizeTime, so timestamps
 * more than a second ahead of the clock become the current time. Freshness is judged two ways:
 * isExpired uses the stored expiry age, and isStale uses a fixed age per requestId.
 */
package weather.cache

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.ErrorReporter
import rs.lib.mp.RsError
import rs.lib.mp.RsErrorJson
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.time.TimeUtil

abstract class WeatherCacheRecord(locationId:String, requestId:String, providerId:String) {
   var locationId = locationId
      private set

   var requestId = requestId
      private set

   /**
    * Time of the latest successful download.
    */
   private var successfulDownloadTime: String? = null

   /**
    * Seconds the data stays valid after a successful download. The value -1 selects a fixed
    * 1800-second window in effectiveExpireAgeSec.
    */
   var expireAgeSec = 0

   var error: RsError? = null

   var stationId: String? = null

   private val providerId: String
   var timeZoneId : String? = null
   var isFetched = false
   var hasWeather = false

   /**
    * Time of the latest download as a formatted string. Expiry and staleness are computed from
    * successfulDownloadTime instead.
    */
   var downloadTime: String? = null
      private set
   val downloadTimeMillis: Long
      get() {
         val time = downloadTime
         // A null or empty time reads as 0.
         return if (time.isNullOrEmpty()) 0L else TimeUtil.parseTime(time)
      }

   /**
    * Returns 0 until a successful download is recorded. Otherwise it is that time plus
    * effectiveExpireAgeSec * 1000.
    */
   val expireTimeMillis: Long
      get() {
         val time = successfulDownloadTime ?: return 0L
         return TimeUtil.parseTime(time) + effectiveExpireAgeSec * 1000L
      }

   val providerIdValue: String
      get() = providerId


   val effectiveExpireAgeSec: Long
      get() {
         // Example: expireAgeSec 600 gives 665 seconds, so expireTimeMillis is the successful
         // download time plus 665000 ms. The value -1 gives 1800 seconds with no margin added.
         if (expireAgeSec == -1) {
            return 1800L
         }
         return (expireAgeSec + 65).toLong()
      }

   /**
    * Returns true once the expire time has passed, false before it or without one
    */
   val isExpired: Boolean
      get() {
         val expireMs = expireTimeMillis
         if (TimeUtil.isUndefined(expireMs)) return false
         return TimeUtil.getCurrentTimeMillis() > expireMs
      }

   val isStale: Boolean
      get() {
         val now = TimeUtil.getCurrentTimeMillis()
         val successfulDownloadTimeMillis = parseSuccessfulDownloadTime()

         // never downloaded successfully
         if (successfulDownloadTimeMillis == 0L) return true

         // Current and nowcasting data may be one hour old and a forecast eight hours old. Any
         // other requestId throws here.
         val maxAge = when (requestId) {
            "current", "nowcasting" -> 60 * 60 * 1000
            "forecast" -> 8 * 60 * 60 * 1000
            else -> throw IllegalStateException("Unexpected requestId=$requestId")
         }

         // Example: a forecast downloaded nine hours ago is older than 8 * 3600000 ms and counts
         // as stale.
         return now - successfulDownloadTimeMillis > maxAge
      }

   init {
      this.providerId = providerId
   }

   /**
    * Copies the shared fields onto a fresh subclass instance from createCopy. The times go through
    * the private setters, so they are normalized again against the current clock.
    */
   fun clone(): Any {
      val result = createCopy()
      result.setDownloadTime(this.downloadTime)
      result.setSuccessfulDownloadTime(this.successfulDownloadTime)
      result.expireAgeSec = this.expireAgeSec
      result.error = this.error
      result.stationId = this.stationId
      result.hasWeather = this.hasWeather
      return result
   }

   protected abstract fun parseWeather(json: JsonObject?)

   abstract fun writeWeather(map: MutableMap<String, JsonElement>)

   protected abstract fun createCopy(): WeatherCacheRecord

   /**
    * locationId and requestId are each read with an empty-string default. If either read yields
    * null, or requestId is not current, forecast or nowcasting, the problem is reported and
    * loading stops before any later field is touched.
    */
   fun load(json: JsonObject?) {
      val locationId = JsonUtil.getStringOrDefault(json, "locationId", "")
      if (locationId != null) {
         this.locationId = locationId
      } else {
         ErrorReporter.report(IllegalStateException("locationId missing in weatherJson"))
         return
      }
      val requestIdValue = JsonUtil.getStringOrDefault(json, "requestId", "")
      if (requestIdValue != null) {
         requestId = requestIdValue
      } else {
         ErrorReporter.report(IllegalStateException("requestId missing in weatherJson"))
         return
      }
      if (requestId != "current" && requestId != "forecast" && requestId != "nowcasting") {
         ErrorReporter.setExtra("requestId", requestId)
         ErrorReporter.report(IllegalStateException("unexpected requestId"))
         return
      }
      val weatherJson = json?.get("weather")
      // The payload is taken from the weather key, or else from weatherModel. toJson writes it
      // back only under weather, and hasWeather records whether either key was present.
      var weather = weatherJson?.jsonObject
      if (weather == null) {
         val weatherModelJson = json?.get("weatherModel")
         weather = weatherModelJson?.jsonObject
      }
      hasWeather = weather != null
      if (weather != null) {
         parseWeather(weather)
      }
      setSuccessfulDownloadTime(JsonUtil.getString(json, "successfulDownloadTime"))
      setDownloadTime(JsonUtil.getString(json, "downloadTime"))
      // expireAgeSec falls back to 0. error is only assigned when an error object is present, so
      // an earlier error survives a load without one.
      expireAgeSec = JsonUtil.getInt(json, "expireAgeSec", 0)
      val errorJson = JsonUtil.getJsonObject(json, "error")
      if (errorJson != null) {
         error = RsErrorJson.fromJson(errorJson)
      }
      stationId = JsonUtil.getString(json, "stationId")
   }

   /**
    * The weather object is written only when hasWeather is set, so a record without a payload
    * produces JSON without a weather key.
    */
   private fun writeMap(map: MutableMap<String, JsonElement>) {
      if (hasWeather) {
         val weather = LinkedHashMap<String, JsonElement>()
         writeWeather(weather)
         map.put("weather", JsonObject(weather))
      }
      writeCommonFields(map)
   }

   private fun writeCommonFields(map: MutableMap<String, JsonElement>) {
      JsonUtil.setString(map, "locationId", locationId)
      JsonUtil.setString(map, "requestId", requestId)
      JsonUtil.setString(map, "successfulDownloadTime", successfulDownloadTime)
      JsonUtil.setString(map, "downloadTime", downloadTime)
      JsonUtil.setInt(map, "expireAgeSec", expireAgeSec)
      val error = error
      if (error != null) {
         val errorMap = LinkedHashMap<String, JsonElement>()
         RsErrorJson.writeJson(error, errorMap)
         map.put("error", JsonObject(errorMap))
      }
      JsonUtil.setString(map, "stationId", stationId)
   }


   /**
    * Same parsing as downloadTimeMillis, applied to successfulDownloadTime.
    */
   private fun parseSuccessfulDownloadTime(): Long {
      val time = successfulDownloadTime
      return if (time.isNullOrEmpty()) 0L else TimeUtil.parseTime(time)
   }

   /**
    * Parses the payload through the subclass. hasWeather is left as it was and still decides
    * whether toJson writes the payload.
    */
   fun setWeather(json: JsonObject?) {
      parseWeather(json)
   }

   fun setDownloadTimeMillis(millis: Long) {
      setDownloadTime(formatTime(millis))
   }

   fun setSuccessfulDownloadTimeMillis(millis: Long) {
      setSuccessfulDownloadTime(formatTime(millis))
   }

   fun toJson(): JsonObject {
      val map = LinkedHashMap<String, JsonElement>()
      writeMap(map)
      return JsonObject(map)
   }

   private fun setDownloadTime(value: String?) {
      this.downloadTime = normalizeTime(value)
   }

   private fun setSuccessfulDownloadTime(value: String?) {
      this.successfulDownloadTime = normalizeTime(value)
   }

   /**
    * Example: with now = 5000 ms, a value parsing to 5800 is kept, but one parsing to 7000 is
    * replaced by the formatted current time. Null and empty values pass through unchanged.
    */
   private fun normalizeTime(value: String?): String? {
      val now = TimeUtil.getCurrentTimeMillis()
      val valueAsTime = if (value.isNullOrEmpty()) 0L else TimeUtil.parseTime(value)
      if (valueAsTime != 0L && valueAsTime > now + 1000) {
         return TimeUtil.formatTime(now)
      }
      return value
   }

   interface Listener {
      fun onRecordChanged(record: WeatherCacheRecord)
   }

   companion object {

      /**
       * Null passes through; otherwise the clone is cast back to the record type.
       */
      fun cloneOrNull(record: WeatherCacheRecord?): WeatherCacheRecord? {
         if (record == null) {
            return null
         } else {
            return record.clone() as WeatherCacheRecord
         }
      }

      fun formatTime(millis: Long): String {
         return TimeUtil.formatTime(millis)
      }
   }

}
