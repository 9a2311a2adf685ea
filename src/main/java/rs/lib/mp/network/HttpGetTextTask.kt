/*
 * Loads a URL's text in doRun, which ThreadTask runs off the main thread, and the caller reads
 * getText once the task has finished. Each successful body goes into a map shared by all instances
 * and keyed by URL, which later tasks with preloaded data allowed read instead of sending a
 * request. A failure sets error, with details built from the status or exception, the URL, the
 * debug name and the parent construction stack.
 */
package rs.lib.mp.network

import okhttp3.Request
import rs.lib.mp.RsError
import rs.lib.mp.locale.Translator
import rs.lib.mp.task.ThreadTask
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * GETs a URL as text on a worker thread. With preloaded data allowed, the text of an earlier load
 * of the same URL is taken without a request.
 */
class HttpGetTextTask(val url: String) : ThreadTask() {
    private var text: String? = null
    private var usePreloadedData = false
    private var debugName: String? = null
    private var parentConstructionStack: String? = null

    fun getText(): String? = text

    fun setUsePreloadedData(value: Boolean) {
        usePreloadedData = value
    }

    fun setDebugName(value: String?) {
        debugName = value
    }

    fun setParentConstructionStack(value: String?) {
        parentConstructionStack = value
    }

    override fun doRun() {
        if (usePreloadedData) {
            // A miss leaves text null and falls through to a real request.
            text = loadedTexts[url]
            if (text != null) return
        }
        try {
            HttpClients.getHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()?.string()
                // A failing status or a missing body ends in an error: text stays null and nothing
                // is cached.
                if (!response.isSuccessful || body == null) {
                    error = loadError("HTTP ${response.code()}")
                    return
                }
                text = body
                // Only successful bodies are cached, and a later load of the same URL replaces the
                // earlier text.
                loadedTexts[url] = body
            }
        } catch (e: IOException) {
            error = loadError(e.toString())
        }
    }

    private fun loadError(details: String) =
        RsError("loadError", Translator.translate("Error"), "$details, url=$url, task=$debugName\n${parentConstructionStack ?: ""}")

    companion object {
        // Tasks run their doRun on separate worker threads at once, so this shared map is a
        // concurrent one.
        private val loadedTexts = ConcurrentHashMap<String, String>()
    }
}
