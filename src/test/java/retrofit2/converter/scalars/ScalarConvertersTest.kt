/*
 * Checks the scalars converter through a Retrofit client on a mock server. Strings go out as plain
 * text, scalar bodies come back parsed, and bodies or types it can't handle are refused.
 */
package retrofit2.converter.scalars

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import java.io.IOException

class ScalarConvertersTest {
    interface Api {
        @POST("/") fun sendString(@Body body: String): Call<String>
        @GET("/") fun bool(): Call<Boolean>
        @GET("/") fun integer(): Call<Int>
        @GET("/") fun character(): Call<Char>
        @GET("/") fun byte(): Call<Byte>
        @GET("/") fun list(): Call<List<String>>
    }

    private val server = MockWebServer()
    private val api = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(ScalarsConverterFactory.create()).build()
        .create(Api::class.java)

    @After
    fun tearDown() = server.shutdown()

    /**
     * The mock server answers queued bodies in order, one per call, so each test queues them in
     * the order it makes its calls.
     */
    private fun reply(vararg bodies: String) = bodies.forEach { server.enqueue(MockResponse().setBody(it)) }

    @Test
    fun sendsScalarsAsTextAndReadsThemBack() {
        reply("ok", "TRUE", "42", "x")
        assertEquals("ok", api.sendString("hello").execute().body())
        val request = server.takeRequest()
        assertEquals("hello", request.body.readUtf8())
        assertEquals("text/plain; charset=UTF-8", request.getHeader("Content-Type"))
        // "TRUE" reads as true, so boolean parsing ignores case.
        assertEquals(true, api.bool().execute().body())
        assertEquals(42, api.integer().execute().body())
        assertEquals('x', api.character().execute().body())
    }

    @Test
    fun refusesBadBodiesAndLeavesOtherTypes() {
        reply("xy", "128")
        // A two-character body can't become one Char. "128" is outside the Byte range, which ends
        // at 127.
        assertThrows(IOException::class.java) { api.character().execute() }
        assertThrows(NumberFormatException::class.java) { api.byte().execute() }
        // No converter accepts List<String>, so calling the method throws before any request is
        // sent.
        assertThrows(IllegalArgumentException::class.java) { api.list() }
    }
}
