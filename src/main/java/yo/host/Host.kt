package yo.host

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import data.core.storage.sql.access.DatabaseAccess
import rs.lib.mp.ContextProvider
import rs.lib.mp.MainThread
import yo.lib.model.repository.YoRepository
import java.util.Locale

/**
 * The app. Its start: the context, the database, the strings of the device's language, the
 * weather response checks, the home location's weather and the landscape showcase.
 */
class Host : Application() {
    lateinit var model: HostModel
        private set
    private lateinit var localeController: LocaleController

    val context: Context
        get() = applicationContext

    override fun onCreate() {
        super.onCreate()
        instance = this
        ContextProvider.setContext(this)
        model = HostModel()
        DatabaseAccess.getDatabase()
        localeController = LocaleController()
        localeController.applyLocale(Locale.getDefault())
        WeatherResponseMonitor().attach()
        val locationManager = model.getLocationManager()
        if (locationManager.getHome() != null) {
            // Loaded once the main thread takes its next message, so the first screen sees the load.
            MainThread.get().post { locationManager.getLocation(locationManager.resolveHomeId()).weather.load(false) }
        }
        YoRepository.showcaseRepository.requestLoadShowcaseTask()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeController.onConfigurationChanged(newConfig)
    }

    companion object {
        private var instance: Host? = null

        @JvmStatic
        fun geti(): Host = checkNotNull(instance) { "The app has not started" }
    }
}
