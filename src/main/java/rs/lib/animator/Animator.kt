/*
 * Base for tweens, with start and cancel doing nothing. The listener list stays null until the
 * first addListener creates it, so readers must check for null; only addListener can set it.
 */
package rs.lib.animator

abstract class Animator {
    var listeners: ArrayList<AnimatorListener>? = null
        private set

    fun addListener(listener: AnimatorListener) {
        val list = listeners ?: ArrayList<AnimatorListener>().also { listeners = it }
        list.add(listener)
    }

    open fun start() {
    }

    open fun cancel() {
    }

    interface AnimatorListener {
        fun onAnimationStart(animation: Animator)
        fun onAnimationEnd(animation: Animator)
        fun onAnimationCancel(animation: Animator)
        fun onAnimationRepeat(animation: Animator)
    }
}
