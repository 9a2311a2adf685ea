/*
 * Runs several app parts one after another under Robolectric and prints what each one returns. The
 * application context, StubServer on stubs/data and the yo.server property are all set before any
 * client below is made. After that it fetches landscape 101 as text through Retrofit and builds a
 * girl armature for weather whose record holds a temperature of 3. It then gets landscape info and
 * likes it before and after a token is set, loads the app data file entries, and sizes a text
 * input, a content wrapper and a skinned control on a stage.
 */
package yo.launch

import android.os.Looper
import app.core.lib.model.server.auth.AuthTokens
import dragonBones.ArmatureFactory
import kit.core.display.ColorBox
import kit.core.display.Sprite
import kit.core.display.text.TextField
import kotlinx.serialization.json.jsonObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import rs.lib.gl.controls.ContentWrapper
import rs.lib.gl.controls.HighlightSkin
import rs.lib.gl.controls.IndexHolder
import rs.lib.gl.controls.LayoutControl
import rs.lib.gl.controls.RsThemeImpl
import rs.lib.gl.controls.SkinnedControl
import rs.lib.gl.controls.TextInputControl
import rs.lib.mp.ContextProvider
import rs.lib.mp.MainThread
import rs.lib.mp.TestLoop
import rs.lib.mp.display.Container
import rs.lib.mp.display.Stage
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.ui.UiManager
import stubs.StubServer
import weather.cache.WeatherJsonRecord
import yo.lib.gl.town.man.Girl
import yo.lib.gl.town.man.GirlBody
import yo.lib.model.appdata.AppdataRepository
import yo.lib.model.appdata.LoadAppdataFileEntities
import yo.lib.model.landscape.api.common.LandscapeWebClient
import yo.lib.model.location.moment.MomentWeather
import java.io.File

/**
 * The pieces that no screen of the app calls, each used as its caller would, with what they give.
 * Run: mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    interface LandscapeText {
        @GET("api/landscape/{id}")
        fun info(@Path("id") id: String): Call<String>
    }

    @Test
    fun run() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication())
        val server = StubServer(File("stubs/data")).start()
        System.setProperty("yo.server", server.origin)

        // Retrofit rejects a base URL that does not end in "/", so one is appended, and
        // "api/landscape/{id}" then resolves under the origin. ScalarsConverterFactory lets the
        // call return the body as a plain String.
        val retrofit = Retrofit.Builder().baseUrl(server.origin + "/").addConverterFactory(ScalarsConverterFactory.create()).build()
        // execute sends the request on this thread; body is null for an unsuccessful response and
        // then prints as "null".
        println("Scalar converters, landscape 101 as text: " + retrofit.create(LandscapeText::class.java).info("101").execute().body())

        val record = WeatherJsonRecord("2643743", "current", "owm")
        record.setWeather(JsonUtil.parse("""{"temperature":"3"}""")!!.jsonObject)
        val girl = GirlBody(Girl(6f, MomentWeather().apply { update(record, null) }), ArmatureFactory(File("stubs/data/skeleton.json")))
        girl.randomise()
        val armature = girl.buildArmature("Girl")
        for (bone in listOf("Head", "Body", "HandLeft", "LegLeft")) {
            // Each bone's display is cast to Container, so a bone drawn by anything else stops the
            // test with ClassCastException.
            println("Girl at 3°C, $bone: " + (armature.findBone(bone).display as Container).children.map { it.name })
        }

        val client = LandscapeWebClient()
        println("Landscape 101: " + client.getInfo("101"))
        println("Like without signing in: " + client.like("101"))
        // The same like call runs once before the token is set and once after, so the two lines
        // compare the signed-out and signed-in results.
        AuthTokens.setToken("example-token")
        println("Like signed in: " + client.like("101"))

        AppdataRepository().markFileUsage("landscapes/101.zip", AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS)
        TestLoop.run(300)
        val load = LoadAppdataFileEntities()
        load.start()
        TestLoop.until { load.isFinished }
        println("App data files: " + load.entities)

        val input = TextInputControl(Sprite(), TextField())
        input.setSkinValue(4f)
        input.setText("Greenwich")
        // The input is on no stage, so validate is called by hand before its size is read.
        input.validate()
        println("Text input \"${input.txt.text}\": ${input.width}x${input.height}")

        val wrapper = ContentWrapper(null)
        wrapper.validate()
        val content = LayoutControl().apply { setSize(60f, 30f) }
        wrapper.setContent(content)
        // setContent comes after the first validate, so a second validate is needed before the
        // wrapper's size is read.
        wrapper.validate()
        println("Content wrapper: ${wrapper.width}x${wrapper.height}")

        val stage = Stage(MainThread.get(), UiManager(RsThemeImpl(1f), 1f))
        stage.styleManager.setFloat("denseBackgroundAlpha", 0.8f)
        val skin = HighlightSkin(ColorBox())
        val button = SkinnedControl(LayoutControl().apply { setSize(100f, 40f) })
        button.setDefaultSkin(skin)
        button.y = 300f
        stage.addChild(button)
        button.validate()
        val hud = IndexHolder()
        button.setHudReadConflict(hud)
        // The HUD index goes from 320 to -1, and the alpha of the skin's first child is printed
        // after each change, so the two lines show the skin with and without the HUD.
        hud.index = 320
        println("HUD over the button: skin alpha ${skin.getChildAt(0).alpha}")
        hud.index = -1
        println("No HUD: skin alpha ${skin.getChildAt(0).alpha}")
        server.stop()
        check(Looper.myLooper() == Looper.getMainLooper())
    }
}
