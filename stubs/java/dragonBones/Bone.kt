package dragonBones

import rs.lib.mp.display.Container

/**
 * Stand-in for the dragonBones runtime (not served): a named bone, the container of what it
 * shows, and its rest transform.
 */
class Bone(val name: String) {
    val display: Any? = Container().also { it.name = name }
    val origin: Transform? = Transform()
}
