/*
 * Downloads text from a URL as a child of a composite task, parses it as JSON and exposes the
 * parsed tree. doInit, on the main thread, calls load. load creates an HTTP text task, subscribes
 * onDownloadFinish to its finish signal and adds it as a child. A successful download adds a
 * ParseTask child that holds the text. ParseTask parses it and, when the result is a JSON object,
 * checks it for a server-reported failure through the host's parseError. Only when that succeeds
 * does it store the tree in json and call onLoaded, which subclasses override to read it.
 */
package rs.lib.mp.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.ErrorReporter
import rs.lib.mp.LibConfig
import rs.lib.mp.Logger
import rs.lib.mp.MainThread
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.locale.Translator
import rs.lib.mp.network.HttpGetTextTask
import rs.lib.mp.network.HttpTaskFactory
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.RunnableTask
import rs.lib.mp.task.TaskEvent

/**
 * keepResult keeps the raw downloaded text in resultText; otherwise only json remains, plus
 * cachedText in debug builds.
 */
open class JsonDownloadTask @JvmOverloads constructor(val url: String, private val keepResult: Boolean = false) :
    CompositeTask() {
    private var downloadTask: HttpGetTextTask? = null
    /**
     * Passed as usePreloadedData to the download that doInit starts; retries pass hardReset
     * instead.
     */
    var useCache = false
    var cachedText: String? = null
        private set
    var resultText: String? = null
        private set
    var json: JsonElement? = null

    /**
     * Null only while json is unset; kotlinx throws IllegalArgumentException if json holds
     * something other than an array.
     */
    val jsonArray: JsonArray?
        get() {
            val r = json
            return if (r != null) r.jsonArray else null
        }
    val jsonObject: JsonObject?
        get() {
            val r = json
            return if (r != null) r.jsonObject else null
        }

    init {
        this.name = "JsonDownloadTask, url=$url"
    }

    // Returns an error when the server response reports a failure.
    private fun parseError(json: JsonObject?): RsError? {
        if (json == null) {
            throw RuntimeException("json is null, url=$url")
        }
        json.let {
            // A top-level "result" of "failure" is checked first, and the whole object, formatted,
            // becomes the error details.
            var result = JsonUtil.getString(it, "result")
            if (result != null && result == "failure") {
                val error = RsError("error", Translator.translate("Update error"))
                error.setDetails(JsonUtil.formatJson(it))
                return error
            }
            // Otherwise a nested "error" object fails the load, with its "$t" string as details;
            // any other object counts as success.
            val errorElement = JsonUtil.getJsonObject(it, "error")
            if (errorElement != null) {
                val code = JsonUtil.getString(errorElement, "\$t")
                val error = RsError("error", Translator.translate("Update error"))
                error.setDetails(code)
                return error
            }
        }
        return null
    }

    private fun onDownloadFinish(e: Event?) {
        val task = (e as TaskEvent).getTask() as HttpGetTextTask
        // Unsubscribe first so this handler runs once per download task, whether it succeeded or
        // not.
        task.onFinishSignal.remove(::onDownloadFinish)
        // A failed download adds no ParseTask, so json keeps its previous value.
        if (!task.isSuccess()) {
            return
        }
        // The finished task is expected to be the current download
        if (task != downloadTask) {
            ErrorReporter.setExtra("url", url)
            ErrorReporter.report(IllegalStateException("textDownloadTask and task mismatch"))
        }
        val text = checkNotNull(task.getText())
        if (LibConfig.isDebug) {
            cachedText = text
        }
        if (keepResult) {
            this.resultText = text
        }
        // Parsing runs as a separate child of this composite task, after the download.
        val parseTask = ParseTask(this, text)
        this.add(parseTask)
    }

    private fun load(usePreloadedData: Boolean) {
        val task: HttpGetTextTask = HttpTaskFactory.createTextTask(url)
        task.setUsePreloadedData(usePreloadedData)
        task.setDebugName("JsonDownloadTask.name=" + this.name)
        task.setParentConstructionStack(this.constructionStack)
        task.userCanRetryAfterError = userCanRetryAfterError
        task.onFinishSignal.add(::onDownloadFinish)
        // Kept so onDownloadFinish can check that the finishing task is the latest one created
        // here.
        downloadTask = task
        this.add(task)
    }

    override fun doInit() {
        MainThread.get().checkThread()
        load(useCache)
    }

    override fun doRetry(hardReset: Boolean) {
        Logger.log("JsonDownloadTask.doRetry(), url=$url")
        // Each retry builds a fresh download task, passing hardReset as usePreloadedData.
        load(hardReset)
    }

    protected open fun onLoaded() {}

    class ParseTask(private val host: JsonDownloadTask, private val text: String) : RunnableTask() {
        private var parsedJson: JsonElement? = null

        /**
         * json is written only on success, so a parse failure or a server-reported error leaves
         * the host's previous json in place.
         */
        override fun doFinish(e: TaskEvent) {
            super.doFinish(e)
            if (!this.isSuccess()) {
                return
            }
            host.json = parsedJson
            host.onLoaded()
        }

        override fun doRun() {
            try {
                parsedJson = JsonUtil.parse(text)
            } catch (e: SerializationException) {
                this.errorFinish(RsError("loadError", Translator.translate("Error"), e.message))
                return
            } catch (e: IllegalStateException) {
                this.errorFinish(RsError("loadError", Translator.translate("Error"), e.message))
                return
            }
            if (parsedJson == null) {
                this.errorFinish(RsError("loadError", Translator.translate("Error"), "json is null"))
                return
            }

            val json = parsedJson
            // Arrays and primitives skip the server error check and succeed as parsed.
            if (json is JsonObject) {
                val error = host.parseError(json)
                if (error != null) {
                    this.errorFinish(error)
                    return
                }
            }
        }
    }

}
