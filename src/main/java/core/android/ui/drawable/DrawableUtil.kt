package core.android.ui.drawable

import android.content.Context
import android.graphics.drawable.Drawable

object DrawableUtil {
    /**
     * A copy of the drawable, tinted with the colour.
     */
    fun tinted(context: Context, drawableId: Int, colorId: Int): Drawable {
        // mutate keeps the tint off other drawables loaded from the same resource; a missing
        // drawable throws IllegalStateException.
        val drawable = checkNotNull(context.getDrawable(drawableId)).mutate()
        drawable.setTint(context.getColor(colorId))
        return drawable
    }
}
