package dragonBones

/**
 * Stand-in for the dragonBones runtime (not served): a bone's scale.
 */
class Transform {
    var scaleX = 1f
    var scaleY = 1f
}
