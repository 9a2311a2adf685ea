package rs.lib.mp.pixi

import rs.lib.mp.event.Event

/**
 * A touch on the stage. handled is set by a listener that took it; consumed tells a listener that
 * an object above it already did.
 */
class RsMotionEvent(val action: Int, val x: Float, val y: Float) : Event("motion") {
    @JvmField
    var handled = false

    /**
     * Stage sets this from handled before each object is called.
     */
    @JvmField
    var consumed = false

    fun isTouchBegin() = action == TOUCH_BEGIN

    fun isTouchMove() = action == TOUCH_MOVE

    fun isTouchEnd() = action == TOUCH_END

    companion object {
        /**
         * MainActivity sends every action but down and move as TOUCH_END.
         */
        const val TOUCH_BEGIN = 1
        const val TOUCH_MOVE = 2
        const val TOUCH_END = 3
    }
}
