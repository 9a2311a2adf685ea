package yo.host.config

object LocaleStrings {
  /**
   * The languages that the app has strings for.
   */
  val supportedIds = arrayOf("en", "de", "fr", "es", "it", "nl", "pl", "pt", "ru", "uk", "ja", "zh")
}
