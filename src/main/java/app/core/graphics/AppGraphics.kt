package app.core.graphics

import android.graphics.BitmapFactory
import kit.core.display.Sprite
import rs.lib.mp.ContextProvider
import yo.app.R

/**
 * The app's pictures: the icons, from images in the app's resources.
 */
class AppGraphics private constructor() {
    val icons = Icons()

    class Icons {
        private val images = mapOf("pencil" to R.drawable.icon_pencil, "reload" to R.drawable.icon_reload)

        fun getImageId(name: String): Int = images[name] ?: throw IllegalArgumentException("No icon $name")

        /**
         * A sprite of the icon, its image's size.
         */
        fun createSprite(name: String): Sprite {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true; inScaled = false }
            BitmapFactory.decodeResource(ContextProvider.getContext().resources, getImageId(name), options)
            return Sprite(name, options.outWidth.toFloat(), options.outHeight.toFloat())
        }
    }

    companion object {
        private val instance = AppGraphics()

        fun getInstance(): AppGraphics = instance
    }
}
