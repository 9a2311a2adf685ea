package rs.lib.mp.network

import java.net.URI

/**
 * Where the app's servers are. The URLs in the code are the defaults; an origin in the system
 * property yo.server ("http://127.0.0.1:8080", say) takes the place of theirs.
 */
object ServerSettings {
    @JvmStatic
    fun resolve(url: String): String {
        val origin = System.getProperty("yo.server") ?: return url
        val uri = URI(url)
        return origin.trimEnd('/') + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
    }
}
