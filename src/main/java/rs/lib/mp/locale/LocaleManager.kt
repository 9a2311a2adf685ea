package rs.lib.mp.locale

/**
 * The current locale and language, and the strings of each language that has been loaded.
 */
object LocaleManager {
    /**
     * Matched against the language part of an id only.
     */
    private val RTL_LANGUAGES = setOf("ar", "fa", "he", "iw", "ur")

    /**
     * Loads the strings of a language into storage.
     */
    var fileLoader: ((String) -> Unit)? = null
    val storage = LocaleStorage()
    private val loadedByFileLoader = HashSet<String>()
    var locale = "en"
        private set
    var language = "en"
        private set

    @JvmField
    var isRtl = false

    fun formatLocaleId(language: String, country: String?): String =
        if (country.isNullOrEmpty()) language else "${language}_$country"

    /**
     * The language of a locale id: "de" for "de_AT".
     */
    fun resolveLanguage(localeId: String): String = localeId.substringBefore("_")

    fun setLocale(localeId: String) {
        // Changes neither language nor isRtl.
        locale = localeId
    }

    fun setLanguage(languageId: String) {
        language = languageId
        // Only the part before "_" is checked, so "ar_EG" is right to left as well.
        isRtl = resolveLanguage(languageId) in RTL_LANGUAGES
    }

    /**
     * The strings of the current language. Where none were stored, the file loader is asked for
     * them, once a language.
     */
    @Synchronized
    fun getStrings(): Map<String, String>? {
        val strings = storage.getLocaleToStrings()
        // add is false for a language already tried, so a loader that stores nothing is not asked
        // again; with no loader set, the language is still marked as tried.
        if (strings[language] == null && loadedByFileLoader.add(language)) fileLoader?.invoke(language)
        return strings[language]
    }

    class LocaleStorage {
        private val localeToStrings = HashMap<String, Map<String, String>>()

        fun getLocaleToStrings(): MutableMap<String, Map<String, String>> = localeToStrings
    }
}
