package dragonBones

/**
 * Stand-in for the dragonBones runtime (not served): a skeleton of bones found by name.
 */
class Armature(val name: String, private val bones: List<Bone>) {
    fun findBoneOrNull(name: String): Bone? = bones.firstOrNull { it.name == name }

    fun findBone(name: String): Bone = findBoneOrNull(name) ?: throw IllegalArgumentException("No bone $name in armature ${this.name}")
}
