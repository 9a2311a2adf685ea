package core.android.json

import org.json.JSONObject
import java.io.InputStream

object JsonStreams {
    /**
     * Reads a whole UTF-8 stream as one JSON object; throws JSONException when it is not one.
     */
    fun parse(stream: InputStream): JSONObject = JSONObject(stream.bufferedReader().readText())
}
