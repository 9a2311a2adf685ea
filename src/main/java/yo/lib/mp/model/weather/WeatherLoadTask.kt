/*
 * Runs one weather request as a task. doStart starts a JSON download of the request's URL. When
 * the download finishes, the task keeps the outcome as a WeatherResponse and finishes, with the
 * download's error if there is one.
 */
package yo.lib.mp.model.weather

import rs.lib.mp.event.Event
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.network.ServerSettings
import rs.lib.mp.task.Task

/**
 * Loads a request's weather: a JsonDownloadTask of the weather server, whose outcome it takes.
 */
class WeatherLoadTask(private val request: WeatherRequest, providerId: String?) : Task() {
    private val download = JsonDownloadTask(buildUrl(request, providerId))
    private var response: WeatherResponse? = null

    fun getRequest(): WeatherRequest = request

    fun getResponse(): WeatherResponse? = response

    override fun doStart() {
        download.onFinishSignal.add(::onDownloadFinish)
        download.start()
    }

    private fun onDownloadFinish(e: Event) {
        // The response is stored before finishing, so finish listeners such as the cache can read
        // it.
        response = WeatherResponse(request, download.json, download.isSuccess())
        val error = download.error
        if (error != null) errorFinish(error) else finish()
    }

    companion object {
        private fun buildUrl(request: WeatherRequest, providerId: String?): String {
            val url = "https://weather.app.example/api/weather?location=${request.getLocationId()}&request=${request.getRequestId()}"
            // When a provider id is known, it is appended as a provider parameter before the
            // server settings resolve the URL.
            return ServerSettings.resolve(if (providerId != null) "$url&provider=$providerId" else url)
        }
    }
}
