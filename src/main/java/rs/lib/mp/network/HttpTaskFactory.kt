/*
 * Makes an unstarted text task for a URL, which the caller then starts.
 */
package rs.lib.mp.network

object HttpTaskFactory {
    @JvmStatic
    fun createTextTask(url: String): HttpGetTextTask = HttpGetTextTask(url)
}
