package dragonBones

/**
 * Stand-in for the dragonBones runtime (not served): a bone's place, scale and turn.
 */
class Transform {
    var x = 0f
    var y = 0f
    var scaleX = 1f
    var scaleY = 1f
    var rotation = 0f
}
