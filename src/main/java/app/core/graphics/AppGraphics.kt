/*
 * Keeps a single AppGraphics, whose Icons turns drawable resources, looked up by icon name, into
 * textures and sprites. loadTextures decodes every image at its pixel size and stores the results
 * in a concurrent map. getTexture returns null for a name until loading has run. createSprite
 * reads only an image's bounds, so a sprite can be sized with no texture.
 */
package app.core.graphics

import android.graphics.BitmapFactory
import core.lib.texture.RgbaTexture
import kit.core.display.Sprite
import rs.lib.gl.TextureUtil
import rs.lib.mp.ContextProvider
import yo.app.R
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's pictures: the icons, from images in the app's resources, and their textures.
 */
class AppGraphics private constructor() {
    val icons = Icons()

    class Icons {
        private val images = mapOf("pencil" to R.drawable.icon_pencil, "reload" to R.drawable.icon_reload)
        private val textures = ConcurrentHashMap<String, RgbaTexture>()

        // An unknown name throws IllegalArgumentException here, while getTexture just returns null
        // for it.
        private fun getImageId(name: String): Int = images[name] ?: throw IllegalArgumentException("No icon $name")

        fun getTexture(name: String): RgbaTexture? = textures[name]

        /**
         * Makes the icons' textures; runs on the GL thread.
         */
        fun loadTextures() {
            val resources = ContextProvider.getContext().resources
            val options = BitmapFactory.Options().apply { inScaled = false }
            for ((name, id) in images) {
                textures[name] = TextureUtil.createTexture(BitmapFactory.decodeResource(resources, id, options), name)
            }
        }

        /**
         * A sprite of the icon, its image's size.
         */
        fun createSprite(name: String): Sprite {
            // inJustDecodeBounds fills outWidth and outHeight without decoding any pixels;
            // inScaled false keeps them free of density scaling.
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
