package yo.host.config

import rs.lib.mp.ContextProvider
import yo.app.R
import yo.host.LocaleController

/**
 * Loads a language's strings from the app's locale file.
 */
class LocaleFileLoader : (String) -> Unit {
  override fun invoke(languageId: String) {
    // The file is opened for each language asked for; use closes it.
    val stream = ContextProvider.getContext().resources.openRawResource(R.raw.locale)
    stream.use { LocaleController().loadLocaleStrings(it, languageId) }
  }
}
