package yo.host

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import data.core.storage.sql.access.DatabaseAccess
import rs.lib.mp.ContextProvider
import rs.lib.mp.time.TimeUtil
import yo.host.config.options.GeneralOptions
import yo.host.work.DownloadLocationInfoWorker
import yo.lib.model.repository.YoRepository
import java.util.Locale

/**
 * The app. Its start: the context, the database, the strings of the device's language, the saved
 * GMT correction, the weather response checks, the home location's info and then its weather, and
 * the landscape showcase.
 */
class Host : Application() {
  lateinit var model: HostModel
    private set
  private lateinit var localeController: LocaleController

  val context: Context
    get() = applicationContext

  override fun onCreate() {
    super.onCreate()
    // Set first, so geti works for everything that follows.
    instance = this
    // Set before the database, strings and options below are read.
    ContextProvider.setContext(this)
    model = HostModel()
    DatabaseAccess.getDatabase()
    localeController = LocaleController()
    localeController.applyLocale(Locale.getDefault())
    // Set before any weather load, so server times are right from the start.
    TimeUtil.setGmtCorrection(GeneralOptions.getGmtCorrection())
    WeatherResponseMonitor().attach()
    val locationManager = model.getLocationManager()
    if (locationManager.getHome() != null) {
      // Resolved once; the finish listener uses this same id.
      val homeId = locationManager.resolveHomeId()
      // The weather is loaded once the home's info is there, so that its checks find the info.
      DownloadLocationInfoWorker.start(homeId, "start").onFinishSignal.add { locationManager.getLocation(homeId).weather.load(false) }
    }
    // Requested whether or not a home location exists.
    YoRepository.showcaseRepository.requestLoadShowcaseTask()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    localeController.onConfigurationChanged(newConfig)
  }

  companion object {
    private var instance: Host? = null

    /**
     * Throws when called before onCreate.
     */
    @JvmStatic
    fun geti(): Host = checkNotNull(instance) { "The app has not started" }
  }
}
