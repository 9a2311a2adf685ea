/*
 * Reacts to finished weather loads from WeatherManager, but only to successful "current" and
 * "forecast" requests. For current weather it first adjusts the device's GMT correction from the
 * server's time. It then compares the location and city digests in the response with stored server
 * info, and starts DownloadLocationInfoWorker when they differ or are missing. Last, it selects a
 * global provider. For both request kinds, selectGlobalProvider copies the home location's server
 * provider id into the first-home record, storing null for the default provider, and then calls
 * WeatherManager.apply. Nothing runs until attach registers the listener.
 */
package yo.host

import android.content.pm.PackageManager
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Logger
import rs.lib.mp.MainThread
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.TimeUtil
import rs.lib.util.TextUtil
import yo.host.config.options.GeneralOptions
import yo.host.work.DownloadLocationInfoWorker
import yo.lib.model.repository.Options
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherResponse
import kotlin.math.roundToInt

class WeatherResponseMonitor {
  /**
   * A null or empty digest means there is nothing to compare. A digest that differs from the
   * stored one triggers a fresh download of that location's info.
   */
  private fun checkLocationDigest(locationId: String, digest: String?) {
    if (digest == null || "" == digest) {
      return
    }
    val serverInfo = LocationInfoCollection.get(locationId).getServerInfo()
    if (TextUtil.equal(serverInfo.getDigest(), digest)) {
      return
    }
    Logger.log("Location digest mismatch digest=" + digest + ", serverInfo.digest=" + serverInfo.getDigest())
    DownloadLocationInfoWorker.start(locationId, "newDigestReceivedWithWeather")
  }

  private fun checkCityDigest(response: WeatherResponse) {
    var json = (
      response.getJson() ?: throw IllegalStateException("Required value was null.")
    ).jsonObject
    var request = response.getRequest()
    val locationId = request.getLocationId()
    // find can return null, unlike get. An unknown location is reported and its info downloaded,
    // and the digest checks are skipped.
    val locationInfo = LocationInfoCollection.find(locationId)
    if (locationInfo == null) {
      ErrorReporter.setExtra("id", request.getLocationId())
      ErrorReporter.setExtra("resolvedId", locationId)
      ErrorReporter.report(IllegalStateException("Host.handleCurrentWeatherLoaded() city digest missing, downloading city info"))
      DownloadLocationInfoWorker.start(locationId, "checkDigestChange")
      return
    }
    val cityInfo = locationInfo.getServerInfo()
    // The value comes from the "value" field of the "location/digest" object. If either is absent,
    // the result is null, which checkLocationDigest ignores.
    checkLocationDigest(locationId, JsonUtil.findString(JsonUtil.findObject(json, "location/digest"), "value"))
    // For locations that belong to a city, the city's digest is checked too. If the response lacks
    // it, the app version is attached to the error report and the city info is downloaded anyway.
    if (cityInfo.hasCity()) {
      val cityId = cityInfo.getCityId() ?: throw IllegalStateException("cityId missing")
      val cityDigest = JsonUtil.findString(JsonUtil.findObject(json, "location/cityDigest"), "value")
      if (cityDigest != null) {
        checkLocationDigest(cityId, cityDigest)
      } else {
        var version: String?
        try {
          version = Host.geti().context.packageManager.getPackageInfo(Host.geti().context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
          Logger.error(e)
          // Stands in for the version in the error extras when the package lookup fails.
          version = "?"
        }
        ErrorReporter.setExtra("cityId", cityId)
        ErrorReporter.setExtra("resolvedId", locationId)
        ErrorReporter.setExtra("version", version)
        ErrorReporter.report(IllegalStateException("Host.handleCurrentWeatherLoaded() city digest missing, downloading city info"))
        DownloadLocationInfoWorker.start(cityId, "checkDigestChange")
      }
    }
  }


  /**
   * Only updateLocalGmtCorrection checks isSuccess; the digest check and provider selection run
   * for every response that reaches here.
   */
  private fun handleCurrentWeatherLoaded(response: WeatherResponse) {
    updateLocalGmtCorrection(response)
    checkCityDigest(response)
    selectGlobalProvider("current", response);
  }

  private fun handleForecastLoaded(response: WeatherResponse) {
    selectGlobalProvider("forecast", response);
  }


  /**
   * The provider changes only when the request is for the resolved home id and that id matches the
   * first-home record. That record is created when none exists.
   */
  private fun selectGlobalProvider(requestId: String, response: WeatherResponse) {
    Logger.log(
      "WeatherResponseMonitor.selectGlobalProviderFromFirstHomeLocation(), requestId=" + requestId
    )
    val host = Host.geti()
    val locationManager = host.model.getLocationManager()
    val homeDefined = locationManager.getHome() != null
    Logger.log("homeDefined=" + homeDefined)
    if (!homeDefined) {
      Logger.log("Skipped because home is not defined yet")
      return
    }
    val homeId = locationManager.resolveHomeId()
    // A home id equal to this value is reported as an error and never updates the provider.
    if ("2640729" == homeId) {
      ErrorReporter.report(IllegalStateException("Oxford unexpected"))
      return
    }
    var firstHomeId: String?
    var requestLocationId = response.getRequest().getLocationId()
    Logger.log("homeId=" + homeId + ", requestLocationId=" + requestLocationId)
    if (!TextUtil.equal(requestLocationId, homeId)) {
      return
    }
    // If both finding and creating the first-home record yield null, nothing is changed.
    val firstHomeInfo = WeatherManager.findFirstHome() ?: WeatherManager.createFirstHome(homeId) ?: return


    firstHomeId = firstHomeInfo.getLocationId()
    if (!TextUtil.equal(homeId, firstHomeId)) {
      Logger.log("firstHomeId mismatch, skipped, homeId=" + homeId + ", firstHomeId=" + firstHomeId);
      return
    }

    val serverInfo = LocationInfoCollection.get(homeId).getServerInfo()
    var serverProviderId = serverInfo.getProviderId(requestId)
    val defaultProviderId = WeatherManager.getDefaultProviderId(requestId)
    Logger.log("defaultProviderId=" + defaultProviderId)
    // Storing null for the default provider leaves the first home following the default instead of
    // pinning a specific provider.
    if ((TextUtil.equal(defaultProviderId, serverProviderId))) {
      Logger.log("serverProviderId is the default one, serverProviderId reset to null");
      serverProviderId = null
    }

    Logger.log("firstHomeProvider of request=" + requestId + " set to " + serverProviderId)

    firstHomeInfo.setProviderId(requestId, serverProviderId)
    WeatherManager.apply()
  }


  private fun updateLocalGmtCorrection(response: WeatherResponse) {
    if (!response.isSuccess()) return
    var json = (
      response.getJson() ?: throw IllegalStateException("Required value was null.")
    ).jsonObject
    MainThread.get().checkThread()
    val localGmt = System.currentTimeMillis()
    val serverGmt = TimeUtil.parseTime(
      JsonUtil.findString(json, "serverTime")
    )
    if (TimeUtil.isUndefined(serverGmt)) {
      ErrorReporter.setExtra("json", JsonUtil.toJsonString(json))
      ErrorReporter.report(IllegalStateException("serverTime is NaN"))
      return
    }
    Logger.log("Host, updateLocalGmtCorrection(), serverGmt=" + TimeUtil.formatTime(serverGmt) + ", localGmt=" + TimeUtil.formatTime(localGmt))

    // difference in whole minutes, rounded to 30-minute steps
    val delta = (Math.floor(serverGmt / 60000.0).toLong() - Math.floor(localGmt / 60000.0).toLong()).toInt()
    val gmtCorrection = (delta / 30.0f).roundToInt() * 30

    val localCorrection = TimeUtil.getGmtCorrection()
    // When the correction is unchanged, nothing is logged or saved.
    if (localCorrection == gmtCorrection) return

    // correction in minutes
    Logger.warn("Significant GMT difference between this computer and Brightday server.\ndelta: " + gmtCorrection + " min, gmt correction: " + gmtCorrection + " min\nserverGmt=" + serverGmt + "\nlocalGmt=" + localGmt)
    // The new value updates TimeUtil for the running app and GeneralOptions for storage;
    // Options.getWrite().apply() commits the options.
    TimeUtil.setGmtCorrection(gmtCorrection)

    GeneralOptions.setGmtCorrection(gmtCorrection)
    Options.getWrite().apply()
  }

  /**
   * Failed or cancelled tasks are ignored, as is any request id other than "current" and
   * "forecast". The casts assume every onLoadFinish event is a TaskEvent carrying a
   * WeatherLoadTask.
   */
  private val weatherListener = object : EventListener<Event> {
    override fun onEvent(event: Event) {
      val task = (event as TaskEvent).getTask() as WeatherLoadTask
      val request = task.getRequest()

      if (task.error != null || task.isCancelled) {
        return
      }
      val response = task.getResponse() ?: return
      if ("current" == request.getRequestId()) {
        handleCurrentWeatherLoaded(response)
      }
      if ("forecast" == request.getRequestId()) {
        handleForecastLoaded(response)
      }
    }
  }

  /**
   * Registers weatherListener with WeatherManager.onLoadFinish; no method here removes it.
   */
  fun attach() {
    WeatherManager.onLoadFinish.add(weatherListener)
  }
}
