package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * A weather station: its name, region, and whether it is somebody's own.
 */
class StationInfo(private val name: String?, private val region: String?, private val personal: Boolean) {
    fun getName(): String? = name

    fun getRegion(): String? = region

    fun isPersonal(): Boolean = personal

    companion object {
        /**
         * A null json gives null, not an empty station.
         */
        fun fromJson(json: JsonObject?): StationInfo? = json?.let {
            // isPersonal is false when missing.
            StationInfo(JsonUtil.getString(it, "name"), JsonUtil.getString(it, "region"), JsonUtil.getBoolean(it, "isPersonal", false))
        }
    }
}

/**
 * What the location server says of a location: its digest (which changes with the info), its
 * city, its weather providers by request and its station.
 */
class ServerLocationInfo(private val json: JsonObject?) {
    fun getDigest(): String? = JsonUtil.getString(json, "digest")

    fun getCityId(): String? = JsonUtil.getString(json, "cityId")

    fun hasCity(): Boolean = getCityId() != null

    /**
     * Null where providers or the request's entry is missing: providers {"current":"x"} gives x
     * for current and null for forecast.
     */
    fun getProviderId(requestId: String): String? = JsonUtil.getString(JsonUtil.getJsonObject(json, "providers"), requestId)

    fun getStation(): StationInfo? = StationInfo.fromJson(JsonUtil.getJsonObject(json, "station"))
}

/**
 * A location as the app knows it; stationInfo is a station that the user picked, if any.
 */
class LocationInfo(val id: String, json: JsonObject?, private val stationInfo: StationInfo? = null) {
    /**
     * A null json makes every server field null.
     */
    private val serverInfo = ServerLocationInfo(json)

    fun getServerInfo(): ServerLocationInfo = serverInfo

    fun getStationInfo(): StationInfo? = stationInfo
}
