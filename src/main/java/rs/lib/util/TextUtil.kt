package rs.lib.util

object TextUtil {
    /**
     * Equal texts, two nulls included.
     */
    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = a == b
}
