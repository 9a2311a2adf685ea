package rs.lib.mp.locale

/**
 * The current locale and language, and the strings of each language that has been loaded.
 */
object LocaleManager {
    private val RTL_LANGUAGES = setOf("ar", "fa", "he", "iw", "ur")

    /**
     * Loads the strings of a language into storage.
     */
    var fileLoader: ((String) -> Unit)? = null
    val storage = LocaleStorage()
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
        locale = localeId
    }

    /**
     * Makes a language current, loading its strings if it has none yet.
     */
    fun setLanguage(languageId: String) {
        language = languageId
        isRtl = resolveLanguage(languageId) in RTL_LANGUAGES
        if (storage.getLocaleToStrings()[languageId] == null) fileLoader?.invoke(languageId)
    }

    class LocaleStorage {
        private val localeToStrings = HashMap<String, Map<String, String>>()

        fun getLocaleToStrings(): MutableMap<String, Map<String, String>> = localeToStrings
    }
}
