/*
 * Shows or hides a view; a hidden view is GONE, so it also drops out of the layout.
 */
package core.android.ui.view.util

import android.view.View

object ViewUtil {
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
