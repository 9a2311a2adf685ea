/*
 * Checks `WeatherJsonRecord`'s JSON round trip and its expiry and staleness rules. The `record`
 * helper builds a record for location "2643743". It can backdate the successful download time by
 * the given milliseconds and sets `expireAgeSec`.
 */
package weather.cache

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.time.TimeUtil

@RunWith(RobolectricTestRunner::class)
class WeatherCacheRecordTest {
    private val minute = 60_000L
    /**
     * A getter, so every use reads the clock again.
     */
    private val now get() = System.currentTimeMillis()

    private fun record(requestId: String = "current", downloadedAgo: Long? = null, expireAgeSec: Int = 0) =
        WeatherJsonRecord("2643743", requestId, "p").apply {
            if (downloadedAgo != null) setSuccessfulDownloadTimeMillis(now - downloadedAgo)
            this.expireAgeSec = expireAgeSec
        }

    @Test
    fun roundTripsThroughJson() {
        val source = """{"locationId":"2643743","requestId":"forecast","weatherModel":{"t":"5"},"expireAgeSec":600,
            "downloadTime":"2020-01-02T03:04:05Z","error":{"id":"e1","description":"Bad"},"stationId":"s1"}"""
        val record = record()
        record.load(JsonUtil.parse(source)!!.jsonObject)
        val json = record.toJson()
        assertEquals("5", json["weather"]!!.jsonObject["t"]!!.jsonPrimitive.content)
        // `load` accepts the model under `weatherModel`, but `toJson` writes it under `weather`
        // and never under `weatherModel`.
        assertEquals(null, json["weatherModel"])
        val copy = WeatherJsonRecord("x", "current", "p")
        copy.load(json)
        assertEquals("forecast", copy.requestId)
        assertEquals("e1", copy.error!!.getId())
        assertEquals(TimeUtil.parseTime("2020-01-02T03:04:05Z"), copy.downloadTimeMillis)
        assertEquals(600, copy.expireAgeSec)
        assertEquals("s1", copy.stationId)
    }

    @Test
    fun expiresAfterItsAge() {
        // A record that was never downloaded is not expired.
        assertEquals(false, record().isExpired)
        // An `expireAgeSec` of 600 is 10 minutes: a 10-minute-old download is still fresh and a
        // 12-minute-old one is expired.
        assertEquals(false, record(downloadedAgo = 10 * minute, expireAgeSec = 600).isExpired)
        assertEquals(true, record(downloadedAgo = 12 * minute, expireAgeSec = 600).isExpired)
        // With −1 the limit falls between 29 and 31 minutes.
        assertEquals(false, record(downloadedAgo = 29 * minute, expireAgeSec = -1).isExpired)
        assertEquals(true, record(downloadedAgo = 31 * minute, expireAgeSec = -1).isExpired)
    }

    @Test
    fun staleByRequest() {
        // The limits differ by request. A never-downloaded record is stale. "current" turns stale
        // between 59 and 61 minutes. "forecast" turns stale between 7 and 9 hours. "nowcasting" is
        // still fresh at 59 minutes.
        assertEquals(true, record().isStale)
        assertEquals(false, record(downloadedAgo = 59 * minute).isStale)
        assertEquals(true, record(downloadedAgo = 61 * minute).isStale)
        assertEquals(false, record("forecast", downloadedAgo = 7 * 60 * minute).isStale)
        assertEquals(true, record("forecast", downloadedAgo = 9 * 60 * minute).isStale)
        assertEquals(false, record("nowcasting", downloadedAgo = 59 * minute).isStale)
    }

    @Test
    fun clampsFutureTimesAndRejectsUnknownRequests() {
        val record = record(downloadedAgo = minute)
        record.setDownloadTimeMillis(now + 60 * minute)
        // A download time set in the future is clamped to no later than now.
        assertEquals(true, record.downloadTimeMillis <= now)
        record.load(JsonUtil.parse("""{"locationId":"1","requestId":"daily","weather":{}}""")!!.jsonObject)
        assertEquals(false, record.hasWeather)
        // An unknown request id such as "daily" leaves the record without weather and makes
        // `isStale` throw.
        assertThrows(IllegalStateException::class.java) { record.isStale }
    }
}
