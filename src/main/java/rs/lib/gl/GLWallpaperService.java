package rs.lib.gl;

import android.os.Handler;
import android.os.HandlerThread;
import android.service.wallpaper.WallpaperService;

/**
 * A live wallpaper whose engines each have a GL thread, from the engine's creation to its
 * destroy. EGL and drawing belong to the device and the renderer; here nothing is drawn.
 */
public class GLWallpaperService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine {
		private final HandlerThread glThread = new HandlerThread("GLWallpaperThread");
		private final Handler glHandler;

		public GLEngine() {
			glThread.start();
			// getLooper waits until the started thread has its looper, so start must come first.
			glHandler = new Handler(glThread.getLooper());
		}

		/**
		 * Runs the event on this engine's GL thread.
		 */
		public void queueEvent(Runnable event) {
			glHandler.post(event);
		}

		@Override
		public void onDestroy() {
			// quitSafely still runs the events that are already due, then stops the thread before
			// the engine goes.
			glThread.quitSafely();
			super.onDestroy();
		}
	}
}
