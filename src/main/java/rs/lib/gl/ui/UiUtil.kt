/*
 * Static helpers that pass size calls on to a display object.
 */
package rs.lib.gl.ui

import rs.lib.mp.display.DisplayObject

object UiUtil {
    fun setSize(target: DisplayObject, width: Float, height: Float) {
        target.setSize(width, height)
    }

    fun getWidth(target: DisplayObject): Float = target.width
}
