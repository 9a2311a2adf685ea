package rs.lib.mp.time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Times in milliseconds since 1970 (GMT), written as ISO-8601 UTC text. 0 stands for no time.
 */
object TimeUtil {
    /**
     * Tried in this order; the second form is also the one written.
     */
    private val formats = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm'Z'")

    /**
     * Minutes to add to this device's clock to get the server's.
     */
    private var gmtCorrection = 0

    /**
     * A new formatter on each call, as SimpleDateFormat is not thread-safe.
     */
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    @JvmStatic
    fun parseTime(text: String?): Long {
        if (text.isNullOrEmpty()) return 0L
        for (pattern in formats) {
            try {
                // A text that fits none gives 0, the same as no time.
                return format(pattern).parse(text)!!.time
            } catch (e: ParseException) {
                // try the next form
            }
        }
        return 0L
    }

    /**
     * Milliseconds are dropped: 1500 gives "1970-01-01T00:00:01Z".
     */
    @JvmStatic
    fun formatTime(millis: Long): String = format(formats[1]).format(Date(millis))

    /**
     * Null for no time.
     */
    @JvmStatic
    fun formatGmt(gmt: Long): String? = if (isUndefined(gmt)) null else formatTime(gmt)

    @JvmStatic
    fun isUndefined(time: Long): Boolean = time == 0L

    @JvmStatic
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * The current time by the server's clock.
     */
    @JvmStatic
    fun getCurrentGmtTime(): Long = System.currentTimeMillis() + gmtCorrection * 60_000L

    @JvmStatic
    fun getGmtCorrection(): Int = gmtCorrection

    @JvmStatic
    fun setGmtCorrection(minutes: Int) {
        gmtCorrection = minutes
    }
}
