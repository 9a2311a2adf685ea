/*
 * Runs the app with Host as its application and prints what its screens hold. The companion starts
 * one StubServer for the whole class and stops it after all tests. run switches the host's locale,
 * then opens the main screen, presses its panel, opens the landscape screen and starts a wallpaper
 * engine, printing between steps. The two describe overloads print a tree depth first, two spaces
 * deeper per level: one prints the stage's display objects, the other prints Android views.
 */
package yo.launch

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.graphics.AppGraphics
import kit.core.display.Sprite
import kit.core.display.text.TextField
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.TestLoop
import rs.lib.mp.display.Container
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import stubs.StubServer
import yo.host.Host
import yo.host.ui.MainActivity
import yo.host.ui.landscape.LandscapeActivity
import yo.host.wallpaper.LiveWallpaperService
import java.io.File
import java.util.Locale

/**
 * Starts the app under Robolectric against the stand-in server and prints what its screens show.
 * Input: -Dyo.home (the home location id), -Dyo.data (the stand-in's data folder) and
 * -Dyo.language. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Host::class)
class AppLauncher {
    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer(File(System.getProperty("yo.data", "stubs/data"))).start()
            System.setProperty("yo.server", server.origin)
            // A yo.home given on the command line is kept; 2643743 is used only when none is set.
            System.setProperty("yo.home", System.getProperty("yo.home", "2643743"))
            println("Stand-in server at ${server.origin}, home ${System.getProperty("yo.home")}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private fun describe(o: DisplayObject, indent: String = "") {
        val what = when (o) {
            is TextField -> " \"${o.text}\""
            is Sprite -> " icon ${o.textureName}"
            else -> ""
        }
        val shown = if (o.isVisible) "at ${o.x},${o.y} ${o.width}x${o.height} alpha ${o.alpha}" else "hidden"
        println("$indent${o.javaClass.simpleName}${o.name?.let { " $it" } ?: ""}$what $shown")
        // Children of a hidden container are skipped, so a hidden subtree prints as one "hidden"
        // line.
        if (o is Container && o.isVisible) o.children.forEach { describe(it, "$indent  ") }
    }

    private fun describe(view: View, indent: String = "") {
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val visibility = mapOf(View.VISIBLE to "visible", View.INVISIBLE to "invisible", View.GONE to "gone")[view.visibility]
        println("$indent${view.javaClass.simpleName}$text $visibility")
        // Unlike the display overload, this one descends into every child whatever its visibility.
        if (view is ViewGroup) (0 until view.childCount).forEach { describe(view.getChildAt(it), "$indent  ") }
    }

    @Test
    fun run() {
        val language = System.getProperty("yo.language", "en")
        val host = Host.geti()
        // The current configuration is copied with only the locale changed, and the host gets it
        // before any activity is built.
        host.onConfigurationChanged(Configuration(host.resources.configuration).apply { setLocale(Locale(language)) })
        // setup takes the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestLoop.run(500)
        println("== Main screen")
        describe(main.stage)
        for (icon in listOf("pencil", "reload")) {
            val texture = AppGraphics.getInstance().icons.getTexture(icon)
            // getTexture returns null until Icons.loadTextures has filled its map, so "not made"
            // means loading has not run yet.
            println("Icon texture $icon: " + (texture?.let { "${it.width}x${it.height}, made on the GL thread" } ?: "not made"))
        }
        val panel = main.panel
        // The panel may be absent, in which case nothing is pressed.
        if (panel != null) {
            panel.onAction.add { println("panel action: $it") }
            panel.onErrorAction.add { _: Any? -> println("panel error action: ${panel.currentError}") }
            val t = panel.worldTransform
            // Begin and end are sent to the same point with the tree printed in between, so that
            // printout shows the panel while it is held.
            main.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.TOUCH_BEGIN, t[4] + 1, t[5] + 1))
            println("== Main screen, the panel pressed")
            describe(main.stage)
            main.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.TOUCH_END, t[4] + 1, t[5] + 1))
        }
        TestLoop.run(3000)
        println("== Main screen, a few seconds later")
        describe(main.stage)
        val landscape = Robolectric.buildActivity(LandscapeActivity::class.java).setup().get()
        println("== Landscape screen")
        // Only the activity's content view is described, not the window decoration around it.
        describe(landscape.window.decorView.findViewById<View>(android.R.id.content))
        val wallpaper = Robolectric.setupService(LiveWallpaperService::class.java)
        // The cast throws ClassCastException if the service hands back another kind of engine.
        val engine = wallpaper.onCreateEngine() as LiveWallpaperService.WallpaperEngine
        engine.threadController.queueAction { println("== Wallpaper engine: work runs on ${Thread.currentThread().name}") }
        // The loop runs so the queued action gets its chance to print before the engine is
        // destroyed.
        TestLoop.run(200)
        engine.onDestroy()
    }
}
