/*
 * Turns a location's two cache records into the fields a moment shows. update picks one record for
 * temperature, description and observation time, and keeps a Snapshot of the current record apart
 * from it. The type, error, expiry and hasData getters follow the picked record.
 */
package yo.lib.model.location.moment

import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.time.TimeUtil
import weather.cache.WeatherCacheRecord
import weather.cache.WeatherJsonRecord

/**
 * The weather of a moment, from the location's cache records: the current weather where it has
 * data, else the forecast. The snapshot tells of the last observation (the current record).
 */
class MomentWeather {
    private var record: WeatherCacheRecord? = null
    var snapshot = Snapshot(null)
        private set
    val observation = Observation()
    var temperature = Float.NaN
        private set
    var description: String? = null
        private set
    val hasData: Boolean
        get() = weatherOf(record) != null

    fun getType(): String? = record?.requestId

    fun getError(): RsError? = record?.error

    fun isExpired(): Boolean = record?.isExpired ?: false

    fun isForecast(): Boolean = getType() == "forecast"

    fun update(current: WeatherCacheRecord?, forecast: WeatherCacheRecord?) {
        // The forecast wins only when it has weather and the current record has none. For example,
        // a current record with an error and no weather, plus a forecast with weather, gives the
        // forecast. If neither record has weather, the current one is picked, or the forecast if
        // current is null.
        record = if (weatherOf(current) == null && weatherOf(forecast) != null) forecast else current ?: forecast
        snapshot = Snapshot(current)
        val weather = weatherOf(record)
        // A temperature that is missing or isn't a number stays NaN.
        temperature = JsonUtil.getString(weather, "temperature")?.toFloatOrNull() ?: Float.NaN
        description = JsonUtil.getString(weather, "description")
        observation.time = TimeUtil.parseTime(JsonUtil.getString(weather, "observationTime"))
    }

    class Snapshot(record: WeatherCacheRecord?) {
        val type = record?.requestId
        val error = record?.error
        val isExpired = record?.isExpired ?: false
        val observationTime = TimeUtil.parseTime(JsonUtil.getString(weatherOf(record), "observationTime"))
    }

    class Observation {
        var time = 0L
    }

    companion object {
        private fun weatherOf(record: WeatherCacheRecord?) = (record as? WeatherJsonRecord)?.weather
    }
}
