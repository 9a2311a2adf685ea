/*
 * Gives every caller one OkHttp client, built on first use, with 15-second connect and 30-second
 * read timeouts.
 */
package rs.lib.mp.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClients {
    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    }

    @JvmStatic
    fun getHttpClient(): OkHttpClient = client
}
