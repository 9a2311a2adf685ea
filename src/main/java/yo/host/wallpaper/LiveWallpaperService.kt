package yo.host.wallpaper

import rs.lib.gl.GLWallpaperEngineThreadController
import rs.lib.gl.GLWallpaperService

/**
 * The app as a live wallpaper: each engine has a GL thread controller while it lives.
 */
class LiveWallpaperService : GLWallpaperService() {
  override fun onCreateEngine(): Engine = WallpaperEngine()

  inner class WallpaperEngine : GLEngine() {
    val threadController = GLWallpaperEngineThreadController(this)

    override fun onDestroy() {
      // The controller is disposed first, while the engine it was made with is still alive.
      threadController.dispose()
      super.onDestroy()
    }
  }
}
