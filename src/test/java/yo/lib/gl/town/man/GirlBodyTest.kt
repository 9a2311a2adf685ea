/*
 * Checks `GirlBody` in a property style. It rolls random outfits many times, builds each armature,
 * and checks dress rules on the display parts found under named bones. The `body` helper feeds a
 * `WeatherJsonRecord` holding only a temperature into `MomentWeather`, wraps it in a `Girl` of the
 * given age, and uses the skeleton from `stubs/data`. The second test checks how hair, beanie,
 * pigtails and ponytail combine, and the infant head scale.
 */
package yo.lib.gl.town.man

import dragonBones.Armature
import dragonBones.ArmatureFactory
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.display.Container
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.json.JsonUtil
import weather.cache.WeatherJsonRecord
import yo.lib.model.location.moment.MomentWeather
import java.io.File

class GirlBodyTest {
    private val factory = ArmatureFactory(File("stubs/data/skeleton.json"))

    private fun body(temperature: Float, age: Float = 8f): GirlBody {
        val record = WeatherJsonRecord("1", "current", "p")
        record.setWeather(JsonUtil.parse("""{"temperature":"$temperature"}""")!!.jsonObject)
        return GirlBody(Girl(age, MomentWeather().apply { update(record, null) }), factory)
    }

    /**
     * Lists the children of the `Container` displayed on a bone; the cast fails if that bone shows
     * anything else.
     */
    private fun parts(armature: Armature, bone: String) = (armature.findBone(bone).display as Container).children

    private fun List<DisplayObject>.named(name: String) = firstOrNull { it.name == name }

    private fun rule(holds: Boolean, message: String) = assertTrue(message, holds)

    @Test
    fun randomiseKeepsTheDressRules() {
        for (temperature in listOf(-10f, 5f, 15f, 30f)) {
            val body = body(temperature)
            // Runs 300 rolls at each of the four temperatures.
            repeat(300) {
                body.randomise()
                val girl = body.buildArmature("Girl")
                val torso = parts(girl, "Body").map { it.name }
                val hands = listOf("HandLeft", "HandRight", "HandUmbrella").map { hand -> parts(girl, hand).map { it.name } }
                if (temperature == 30f) rule(parts(girl, "Head").named("beanie") == null, "no hat at 30")
                // These checks enforce the dress rules: no coat with pants, a shirt only with
                // pants, a jacket only without a coat, and a zipper only with a jacket. Sleeves
                // must come with a collar, and gloves only where there is a sleeve on the same
                // hand.
                rule(!("coat" in torso && "pelvis" in torso), "coat or pants")
                rule("shirt" !in torso || "pelvis" in torso, "shirt with pants")
                rule("jacket" !in torso || "coat" !in torso, "jacket without coat")
                rule("zipper" !in torso || "jacket" in torso, "zipper with jacket")
                rule("collar" !in torso || "sleeve" in hands[0], "collar with sleeves")
                hands.forEach { rule("glove" !in it || "sleeve" in it, "gloves with sleeves") }
                for (leg in listOf("LegLeft", "LegRight").map { parts(girl, it) }) {
                    val foot = leg.named("foot")
                    // A leg has either a boot or both a foot and a shoe, never both options and
                    // never neither.
                    rule((leg.named("boot") == null) == (foot != null && leg.named("shoe") != null), "boots or shoes")
                    // A foot not in skin colour means socks. Socks are allowed only without pants
                    // and over a bare, skin-coloured leg.
                    if (foot != null && foot.color != body.skinColor) {
                        rule("pelvis" !in torso && leg.named("leg")!!.color == body.skinColor, "socks with bare legs")
                    }
                }
            }
        }
    }

    @Test
    fun buildArmaturePutsTheRolledParts() {
        val body = body(5f, age = 3f)
        var seen = emptySet<String>()
        repeat(400) {
            body.randomise()
            // Alternates between the two armatures so both head layouts are covered.
            val girl = body.buildArmature(if (it % 2 == 0) "Girl" else "GirlPonytail")
            val head = parts(girl, "Head")
            val hair = listOf("hairShort", "hair3", "hair4").filter { head.named(it) != null }
            val beanie = head.named("beanie") as Container?
            if (beanie == null) {
                // With no beanie, exactly one hair part shows. A beanie hides all hair, and its
                // cup takes the hat colour.
                assertEquals(1, hair.size)
            } else {
                assertEquals(0, hair.size)
                assertEquals(body.hatColor, beanie.children.named("cup")!!.color)
                seen = seen + "hat"
            }
            val pigTails = head.named("pigTails") as Container?
            if (pigTails != null) {
                // The pigtails use the hat colour for the elastic and the hair colour for the
                // hair.
                assertEquals(listOf(body.hatColor, body.hairColor), listOf("elastic", "hair").map { pigTails.children.named(it)!!.color })
                seen = seen + "pigTails"
            }
            // "GirlPonytail" has its own "HeadPonytail" bone, while "Girl" keeps the ponytail
            // container inside the head.
            val ponyTail = girl.findBoneOrNull("HeadPonytail")?.let { parts(girl, "HeadPonytail") } ?: (head.named("ponyTail") as Container).children
            if (ponyTail.isNotEmpty()) {
                assertEquals(listOf("elastic", "hair"), ponyTail.map { it.name })
                seen = seen + "ponyTail"
            }
            // The head bone's scale is the infant head scale divided by the body scale for age 3.
            val headScale = AnthropoUtil.getInfantHeadScaleForAge(3f) / AnthropoUtil.getInfantScaleForAge(3f)
            assertEquals(headScale, girl.findBone("Head").origin!!.scaleX, 1e-6f)
        }
        // Across 400 rolls, the hat, the pigtails and the ponytail must each appear at least once.
        assertEquals(setOf("hat", "pigTails", "ponyTail"), seen)
    }
}
