/*
 * Switches the app's active locale and loads its translated strings. applyLocale checks the
 * resolved language against LocaleStrings.supportedIds and falls back to "en". It then sets that
 * id in LocaleManager, parses the raw JSON locale resource into LocaleManager's string storage
 * under that id, and fires a change event. onConfigurationChanged calls applyLocale again only
 * when the language differs from the last one applied.
 */
package yo.host

import android.content.res.Configuration
import core.android.json.JsonStreams
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.ContextProvider
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Logger
import rs.lib.mp.locale.LocaleEvents
import rs.lib.mp.locale.LocaleManager
import rs.lib.util.TextUtil
import yo.app.R
import yo.host.config.LocaleFileLoader
import yo.host.config.LocaleStrings
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.Locale

class LocaleController {
  /**
   * Starts at the system default, so the first configuration change is compared against it.
   */
  private var currentLocale: Locale = Locale.getDefault();


  init {
    LocaleManager.fileLoader = LocaleFileLoader()
  }

  fun applyLocale(locale: Locale) {
    var localeId = LocaleManager.formatLocaleId(locale.language, locale.country)
    // The id from resolveLanguage is what gets checked for support, but the full language-country
    // id is what gets stored and set.
    val id = LocaleManager.resolveLanguage(localeId)
    val list = listOf(*LocaleStrings.supportedIds)
    // fall back to English when the language is not supported
    if (list.indexOf(id) == -1) {
      localeId = "en"
    }
    LocaleManager.setLocale(localeId)
    LocaleManager.setLanguage(localeId)
    val stream = ContextProvider.getContext()
      .resources.openRawResource(R.raw.locale)

    // use closes the raw resource even if loading throws; after the fallback, strings are stored
    // under "en".
    stream.use { loadLocaleStrings(it, localeId) }
    currentLocale = locale
    LocaleEvents.dispatchChange()
  }

  /**
   * Keeps only string values, so keys whose values are numbers, objects or arrays are dropped.
   */
  private fun parseStrings(json: JSONObject): MutableMap<String, String> {
    var map = HashMap<String, String>()
    val keys = json.keys()
    while (keys.hasNext()) {
      val key = keys.next()
      var s = json.get(key) as? String
      if (s != null) {
        map[key] = s
      }
    }
    return map
  }

  fun onConfigurationChanged(newConfig: Configuration) {
    val locale = newConfig.locale
    // Only the language is compared, so a change of country alone does not reload strings.
    if (!TextUtil.equal(locale.language, currentLocale.language)) {
      applyLocale(locale);
    }
  }

  /**
   * Parse failures are reported and leave the storage unchanged.
   */
  fun loadLocaleStrings(stream: InputStream, locale: String) {
    var json: JSONObject? = null;
    try {
      json = JsonStreams.parse(stream)
    } catch (t: IOException) {
      ErrorReporter.report(t)
    } catch (t: JSONException) {
      ErrorReporter.report(t)
    }
    if (json == null) {
      Logger.warn("locale was not found, locale=$locale")
      return
    }
    try {
      LocaleManager.storage.getLocaleToStrings().put(locale, parseStrings(json))
    } catch (t: JSONException) {
      ErrorReporter.report(t)
    }
  }

}
