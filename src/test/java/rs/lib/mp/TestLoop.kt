/*
 * Drives Robolectric's main looper in step with real time, so that posted messages and animation
 * frames advance in tests. `until` repeatedly runs zero-length slices until its condition holds or
 * the timeout passes. It then asserts the condition one last time, so a timeout fails with a
 * message.
 */
package rs.lib.mp

import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Lets the main looper run its messages and frames while real time passes.
 */
object TestLoop {
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Because this is a do-while loop, `run(0)` still sleeps 5 ms and idles one 16 ms frame.
        do {
            Thread.sleep(5)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        } while (System.currentTimeMillis() < end)
    }

    fun until(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) run(0)
        assertTrue("condition not met in ${timeoutMs}ms", condition())
    }
}
