package rs.lib.mp

/**
 * Reports errors that the app meets but can live with, to the log, with the extra values that
 * were set for them.
 */
class ErrorReporter {
    companion object {
        /**
         * The map keeps insertion order, so extras print in the order they were first set. Every
         * access locks the map.
         */
        private val extras = LinkedHashMap<String, Any?>()

        @JvmStatic
        fun setExtra(key: String, value: Any?) {
            synchronized(extras) { extras[key] = value }
        }

        @JvmStatic
        fun report(t: Throwable) {
            val extrasText = synchronized(extras) { extras.entries.joinToString { "${it.key}=${it.value}" } }
            Logger.report(t.toString(), "extras: $extrasText\n${ErrorUtil.stackTraceToString(t)}")
        }
    }
}
