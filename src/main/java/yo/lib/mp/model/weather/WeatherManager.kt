/*
 * Keeps one cache record per location and request, keyed as "locationId/requestId". Each record is
 * filled from a finished load task before onLoadFinish is told, so listeners see the new record.
 * Loads ask the first home for a provider id for their request. The first home is read once from
 * the options text, can be replaced by createFirstHome, and is written back only by apply.
 */
package yo.lib.mp.model.weather

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.TimeUtil
import weather.cache.WeatherCacheRecord
import weather.cache.WeatherJsonRecord
import yo.lib.model.repository.Options

/**
 * Loads the weather of locations into a cache of records, one a location and request, and tells
 * each finished load through onLoadFinish. It keeps the first home location and the weather
 * providers picked for it, which all loads use.
 */
object WeatherManager {
    private val DEFAULT_PROVIDERS = mapOf("current" to "metar", "forecast" to "foreca")

    val onLoadFinish = Signal<Event>()
    private val records = HashMap<String, WeatherCacheRecord>()
    private var firstHome: FirstHomeInfo? = null

    private fun key(locationId: String, requestId: String) = "$locationId/$requestId"

    fun getRecord(locationId: String, requestId: String): WeatherCacheRecord? = records[key(locationId, requestId)]

    /**
     * A task that loads the request into the cache when it runs.
     */
    fun createLoadTask(request: WeatherRequest): WeatherLoadTask {
        // With no first home, or none set for this request, the provider id is null and the URL
        // carries no provider.
        val task = WeatherLoadTask(request, findFirstHome()?.getProviderId(request.getRequestId()))
        task.onFinishCallback = object : Task.Callback {
            override fun onFinish(e: TaskEvent) {
                // The record is stored before the dispatch, so a MomentModel reading the cache on
                // this event sees the new load.
                putRecord(task)
                onLoadFinish.dispatch(e)
            }
        }
        return task
    }

    private fun putRecord(task: WeatherLoadTask) {
        val request = task.getRequest()
        val json = task.getResponse()?.getJson() as? JsonObject
        // An existing record is reused, so a failed load keeps the last weather and changes only
        // its error and download time. A new record takes the server's providerId, else the
        // request's default, else an empty id.
        val record = getRecord(request.getLocationId(), request.getRequestId()) ?: WeatherJsonRecord(request.getLocationId(), request.getRequestId(),
            JsonUtil.getString(json, "providerId") ?: getDefaultProviderId(request.getRequestId()) ?: "")
        val now = TimeUtil.getCurrentTimeMillis()
        record.setDownloadTimeMillis(now)
        record.error = task.error
        // Without JSON, the successful download time, expiry, station and weather keep their
        // earlier values.
        if (json != null) {
            record.setSuccessfulDownloadTimeMillis(now)
            record.expireAgeSec = JsonUtil.getInt(json, "expireAgeSec", -1)
            record.stationId = JsonUtil.getString(json, "stationId")
            record.setWeather(JsonUtil.getJsonObject(json, "weather"))
            // hasWeather tells whether the response had a weather key at all.
            record.hasWeather = json["weather"] != null
        }
        records[key(request.getLocationId(), request.getRequestId())] = record
    }

    fun getDefaultProviderId(requestId: String): String? = DEFAULT_PROVIDERS[requestId]

    fun findFirstHome(): FirstHomeInfo? {
        // The stored text is read only while no first home is held in memory, so a home from
        // createFirstHome replaces it until apply saves it.
        if (firstHome == null) {
            val text = Options.read().getString("firstHome", null) ?: return null
            firstHome = FirstHomeInfo.fromJson(JsonUtil.parse(text)!!.jsonObject)
        }
        return firstHome
    }

    fun createFirstHome(homeId: String): FirstHomeInfo? {
        return FirstHomeInfo(homeId, HashMap()).also { firstHome = it }
    }

    /**
     * Saves the first home.
     */
    fun apply() {
        // Both calls use the one writer Options keeps, so this apply also commits any other
        // pending option. With no first home, the null value removes the stored key.
        Options.getWrite().putString("firstHome", firstHome?.toJson()?.toString())
        Options.getWrite().apply()
    }

    /**
     * The app's first home location, whose weather providers stay the app's.
     */
    class FirstHomeInfo(private val locationId: String, private val providers: MutableMap<String, String?>) {
        fun getLocationId(): String = locationId

        fun getProviderId(requestId: String): String? = providers[requestId]

        fun setProviderId(requestId: String, providerId: String?) {
            providers[requestId] = providerId
        }

        /**
         * Providers are stored as an object mapping request ids to provider ids; a null provider
         * becomes a JSON null.
         */
        fun toJson() = JsonObject(mapOf("locationId" to JsonPrimitive(locationId),
            "providers" to JsonObject(providers.mapValues { JsonPrimitive(it.value) })))

        companion object {
            fun fromJson(json: JsonObject): FirstHomeInfo {
                val providers = JsonUtil.getJsonObject(json, "providers") ?: JsonObject(emptyMap())
                // A missing locationId throws, while a missing providers object gives an empty
                // map.
                return FirstHomeInfo(JsonUtil.getString(json, "locationId")!!,
                    providers.keys.associateWithTo(HashMap()) { JsonUtil.getString(providers, it) })
            }
        }
    }
}
