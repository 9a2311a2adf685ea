/*
 * Checks that both GL thread controllers run queued events and actions on the render thread, and
 * that after `dispose` they stop passing work on. Each test queues one event and one action
 * through the controller, then queues a latch marker directly on the view or engine queue. Work
 * queued earlier runs before the marker, so once its latch opens the shared `threads` list can be
 * counted. After `dispose` the count must stay at two. For the surface view, each dropped call
 * must also log a message containing "myView is null".
 */
package rs.lib.gl

import android.opengl.GLSurfaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.thread.ThreadController
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

@RunWith(RobolectricTestRunner::class)
class GLThreadControllersTest {
    /**
     * The GL thread appends to this list while the test thread reads it, so a copy-on-write list
     * keeps the two threads from racing.
     */
    private val threads = CopyOnWriteArrayList<Thread>()

    private fun queueBoth(controller: ThreadController) {
        controller.queueEvent { threads.add(Thread.currentThread()) }
        controller.queueAction { threads.add(Thread.currentThread()) }
    }

    /**
     * Queues a marker straight on the GL thread and waits for it, so work queued before it has run.
     */
    private fun awaitThreads(count: Int, queueEvent: (Runnable) -> Unit) {
        val marker = CountDownLatch(1)
        queueEvent(Runnable { marker.countDown() })
        // A false result from the 5-second await means the GL thread never reached the marker.
        assertEquals(true, marker.await(5, TimeUnit.SECONDS))
        assertEquals(count, threads.size)
    }

    @Test
    fun surfaceViewControllerRunsOnTheGlThreadUntilDisposed() {
        val view = GLSurfaceView(RuntimeEnvironment.getApplication())
        view.setRenderer(object : GLSurfaceView.Renderer {
            override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {}
            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {}
            override fun onDrawFrame(gl: GL10?) {}
        })
        val controller = GLSurfaceViewThreadController(view)
        queueBoth(controller)
        awaitThreads(2, view::queueEvent)
        // The event and the action ran on the same thread, and that thread is not the test thread.
        assertEquals(threads[0], threads[1])
        assertNotEquals(Thread.currentThread(), threads[0])
        controller.dispose()
        queueBoth(controller)
        // The count is still two, so neither call made after `dispose` reached the GL thread.
        awaitThreads(2, view::queueEvent)
        assertEquals(2, ShadowLog.getLogs().count { it.msg.contains("myView is null") })
    }

    @Test
    fun wallpaperControllerRunsOnTheEngineThreadUntilDisposed() {
        val service = Robolectric.setupService(GLWallpaperService::class.java)
        val engine = service.onCreateEngine() as GLWallpaperService.GLEngine
        try {
            val controller = GLWallpaperEngineThreadController(engine)
            queueBoth(controller)
            awaitThreads(2, engine::queueEvent)
            assertEquals("GLWallpaperThread", threads[0].name)
            assertEquals(threads[0], threads[1])
            controller.dispose()
            queueBoth(controller)
            awaitThreads(2, engine::queueEvent)
        } finally {
            // Runs in `finally` so the engine's thread is torn down even when an assertion fails.
            engine.onDestroy()
        }
    }
}
