package rs.lib.mp.json

import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.TestLoop

@RunWith(RobolectricTestRunner::class)
class JsonDownloadTaskTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun load(body: String, code: Int = 200, keepResult: Boolean = false): JsonDownloadTask {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        return run(JsonDownloadTask(server.url("/data").toString(), keepResult))
    }

    private fun run(task: JsonDownloadTask): JsonDownloadTask {
        task.start()
        TestLoop.until { task.isFinished }
        return task
    }

    @Test
    fun loadsObjectsAndArrays() {
        val task = load("""{"a":"1"}""")
        assertEquals(true, task.isSuccess())
        assertEquals("1", task.jsonObject!!["a"]!!.jsonPrimitive.content)
        // The raw text is kept only when keepResult is true.
        assertNull(task.resultText)
        assertEquals(2, load("[1,2]").jsonArray!!.size)
        assertEquals("[3]", load("[3]", keepResult = true).resultText)
    }

    @Test
    fun detectsServerErrors() {
        // A "failure" result is an error even with HTTP 200; the details hold the JSON reprinted
        // with ": " spacing.
        val failure = load("""{"result":"failure","code":7}""").error!!
        assertEquals("error", failure.getId())
        assertEquals(true, failure.getDetails()!!.contains("\"code\": 7"))
        // The "$t" value inside "error" becomes the details. ${'$'} puts a literal dollar sign in
        // the raw string.
        assertEquals("E42", load("""{"error":{"${'$'}t":"E42"}}""").error!!.getDetails())
        // Bad JSON, HTTP 500 and an unreachable server all report "loadError".
        assertEquals("loadError", load("{oops").error!!.getId())
        assertEquals("loadError", load("{}", code = 500).error!!.getId())
        val url = server.url("/gone").toString()
        server.shutdown()
        assertEquals("loadError", run(JsonDownloadTask(url)).error!!.getId())
    }
}
