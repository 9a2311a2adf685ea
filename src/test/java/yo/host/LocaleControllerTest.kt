/*
 * Checks that `LocaleController` loads string tables when the configuration's language changes.
 * `strings` is the shared map held by `LocaleManager`'s storage. `setUp` fixes the default locale
 * to US and empties the map, so every test starts from en_US with nothing loaded.
 */
package yo.host

import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.ContextProvider
import rs.lib.mp.locale.LocaleManager
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleControllerTest {
    private val strings = LocaleManager.storage.getLocaleToStrings()
    private lateinit var controller: LocaleController

    @Before
    fun setUp() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication())
        Locale.setDefault(Locale.US)
        controller = LocaleController()
        strings.clear()
    }

    private fun change(locale: Locale) = controller.onConfigurationChanged(Configuration().apply { setLocale(locale) })

    @Test
    fun loadsStringsOfTheNewLanguage() {
        change(Locale.GERMANY)
        assertEquals("de_DE", LocaleManager.language)
        assertEquals("Updating weather", strings["de_DE"]!!["Updating weather"])
        // Korean falls back to "en", and the German table is kept next to it.
        change(Locale("ko", "KR"))
        assertEquals("en", LocaleManager.language)
        assertEquals(setOf("de_DE", "en"), strings.keys)
        assertEquals("Updating weather", strings["en"]!!["Updating weather"])
    }

    @Test
    fun countryChangeAloneLoadsNothing() {
        change(Locale.UK)
        // US to UK changes only the country, so no table is loaded.
        assertEquals(true, strings.isEmpty())
    }

    @Test
    fun badStreamKeepsTheStoredStrings() {
        strings["en"] = mapOf("a" to "b")
        controller.loadLocaleStrings("not json".byteInputStream(), "en")
        // An unparseable stream leaves the existing "en" entry untouched.
        assertEquals(mapOf("a" to "b"), strings["en"])
    }
}
