package yo.lib.gl.town.man

import dragonBones.Armature
import dragonBones.ArmatureFactory
import dragonBones.Bone
import kit.core.display.Sprite
import rs.lib.mp.color.ColorUtil
import rs.lib.mp.color.Hsl
import rs.lib.mp.display.Container
import rs.lib.mp.display.DisplayObject

/**
 * A person's body: the looks that randomise rolls, and the armature that shows them, each bone
 * holding the named, coloured parts put on it.
 */
open class ManBody(man: Man, private val armatureFactory: ArmatureFactory) {
    /**
     * The tone starts white; skinColor starts at the default skin colour.
     */
    var skinTone = 0xFFFFFF
    var skinColor = ManColor.DEFAULT_SKIN_COLOR
    var hairColor = 0
    var coatColor = 0xFFFFFF
    var hatIndex = 0
    var hatColor = 0xFFFFFF
    var shoeColor = 0
    var backpack = false
    var umbrellaBackground = 0xFFFFFF
    protected val tempHsl = Hsl()

    open fun buildArmature(name: String): Armature = armatureFactory.buildArmature(name)

    /**
     * Overrides should call super so the skin is still randomised.
     */
    open fun randomise() {
        randomiseSkin()
    }

    fun randomiseSkin() {
        skinTone = ColorUtil.pick(ManColor.SKIN_TONES)
        // skinColor follows skinTone only here; setting skinTone alone leaves skinColor as it was.
        skinColor = ColorUtil.multiply(ManColor.DEFAULT_SKIN_COLOR, skinTone)
    }

    /**
     * Throws ClassCastException where a bone's display is not a Container.
     */
    private fun Bone.container() = display as Container

    protected fun Bone.addWithColor(container: Container?, name: String, color: Int): DisplayObject {
        val part = Sprite(name, 0f, 0f)
        part.name = name
        part.color = color
        (container ?: container()).addChild(part)
        return part
    }

    protected fun Bone.addWithColor(name: String, color: Int): DisplayObject = addWithColor(null, name, color)

    /**
     * The same as addWithColor; no lighting is applied here.
     */
    protected fun Bone.addWithLight(name: String, color: Int): DisplayObject = addWithColor(name, color)

    /**
     * An empty container of the name, for parts to go in.
     */
    protected fun Bone.addShallowDob(name: String): DisplayObject = Container().also {
        it.name = name
        container().addChild(it)
    }

    /**
     * The display of the name, with its parts, from the armature's data.
     */
    protected fun Bone.addDob(name: String): DisplayObject {
        // Fails with "No display <name>" rather than adding nothing when the factory has no such
        // display.
        val dob = checkNotNull(armatureFactory.buildDisplay(name)) { "No display $name" }
        container().addChild(dob)
        return dob
    }
}
