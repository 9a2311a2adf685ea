package dragonBones

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.display.Container
import rs.lib.mp.display.DisplayObject
import java.io.File

/**
 * Stand-in for the dragonBones runtime (not served): builds armatures, and display objects made of
 * named parts, from a skeleton data file ("armatures": bone names by armature; "displays": part
 * names by display).
 */
class ArmatureFactory(skeletonFile: File) {
    private val data = Json.parseToJsonElement(skeletonFile.readText()).jsonObject

    private fun names(group: String, name: String) =
        data[group]?.jsonObject?.get(name)?.jsonArray?.map { it.jsonPrimitive.content }

    fun buildArmature(name: String): Armature {
        val bones = names("armatures", name) ?: throw IllegalArgumentException("No armature $name")
        return Armature(name, bones.map { Bone(it) })
    }

    /**
     * A container of the display's parts, null for a display the data doesn't have.
     */
    fun buildDisplay(name: String): DisplayObject? {
        val parts = names("displays", name) ?: return null
        return Container().also { container ->
            container.name = name
            for (part in parts) container.addChild(DisplayObject().also { it.name = part })
        }
    }
}
