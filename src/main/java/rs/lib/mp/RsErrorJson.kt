/*
 * Converts RsError to and from a JSON map with the keys id, description and details.
 */
package rs.lib.mp

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

object RsErrorJson {
    fun fromJson(json: JsonObject): RsError {
        // A missing id reads as "error"; the description and details stay null.
        return RsError(JsonUtil.getString(json, "id") ?: "error", JsonUtil.getString(json, "description"),
            JsonUtil.getString(json, "details"))
    }

    fun writeJson(error: RsError, map: MutableMap<String, JsonElement>) {
        // A null value removes its key instead of writing a JSON null.
        JsonUtil.setString(map, "id", error.getId())
        JsonUtil.setString(map, "description", error.getDescription())
        JsonUtil.setString(map, "details", error.getDetails())
    }
}
