package rs.lib.mp.locale

object Translator {
    /**
     * The current language's string for a key, or the key itself.
     */
    @JvmStatic
    fun translate(key: String): String = LocaleManager.getStrings()?.get(key) ?: key
}
