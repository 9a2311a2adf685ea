/*
 * Null-tolerant access to kotlinx JSON trees. Each getter looks a key up only when the element is
 * an object, then casts the value to the kind it wants, so a null tree, a missing key and a wrong
 * kind all fall through the same way. Path lookups chain that same lookup one key at a time. The
 * setters write JsonPrimitives into a mutable map.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Reads and writes values of kotlinx JSON trees. A missing key, or a value of another kind, reads
 * as null or as the default.
 */
object JsonUtil {
    /**
     * The indenting printer, used only by formatJson.
     */
    private val pretty = Json { prettyPrint = true }

    /**
     * Malformed text makes parseToJsonElement throw rather than return null.
     */
    @JvmStatic
    fun parse(text: String): JsonElement? = Json.parseToJsonElement(text)

    /**
     * A null element or a non-object gives null instead of an exception.
     */
    private fun get(json: JsonElement?, key: String): JsonElement? = (json as? JsonObject)?.get(key)

    /**
     * A JSON null gives null; numbers and booleans come back as their text, so 5 reads as "5".
     */
    @JvmStatic
    fun getString(json: JsonElement?, key: String): String? = (get(json, key) as? JsonPrimitive)?.contentOrNull

    @JvmStatic
    fun getStringOrDefault(json: JsonElement?, key: String, defaultValue: String?): String? =
        getString(json, key) ?: defaultValue

    /**
     * Values that are not integers, or are out of Int range, fall back to the default.
     */
    @JvmStatic
    fun getInt(json: JsonElement?, key: String, defaultValue: Int): Int =
        (get(json, key) as? JsonPrimitive)?.intOrNull ?: defaultValue

    @JvmStatic
    fun getLong(json: JsonElement?, key: String, defaultValue: Long): Long =
        (get(json, key) as? JsonPrimitive)?.longOrNull ?: defaultValue

    @JvmStatic
    fun getBoolean(json: JsonElement?, key: String, defaultValue: Boolean): Boolean =
        (get(json, key) as? JsonPrimitive)?.booleanOrNull ?: defaultValue

    @JvmStatic
    fun getJsonObject(json: JsonElement?, key: String): JsonObject? = get(json, key) as? JsonObject

    @JvmStatic
    fun getArray(json: JsonElement?, key: String): JsonArray? = get(json, key) as? JsonArray

    /**
     * The object at a path of keys such as "location/digest".
     */
    fun findObject(json: JsonElement?, path: String): JsonObject? {
        var node: JsonElement? = json
        // Each segment steps one object down. Once a step is missing, the node stays null: "a/b"
        // on {"a":{}} gives null.
        for (key in path.split("/")) node = get(node, key)
        return node as? JsonObject
    }

    /**
     * The text at a path of keys such as "location/digest/value".
     */
    fun findString(json: JsonElement?, path: String): String? {
        // "location/digest/value" splits into the parent "location/digest" and the key "value";
        // with no slash, the key is read on the root.
        val parent = path.substringBeforeLast("/", "")
        return getString(if (parent.isEmpty()) json else findObject(json, parent), path.substringAfterLast("/"))
    }

    fun setString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        // Null removes the key, so reading it back gives null just as for a value never set.
        if (value == null) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    fun setInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * Multi-line and indented; toJsonString gives the compact form.
     */
    fun formatJson(json: JsonElement): String = pretty.encodeToString(JsonElement.serializer(), json)

    @JvmStatic
    fun toJsonString(json: JsonElement): String = json.toString()
}
