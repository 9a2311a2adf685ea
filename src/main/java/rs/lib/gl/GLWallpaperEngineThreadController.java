/*
 * Schedules tasks and Kotlin lambdas onto a GL wallpaper engine's event queue. Once dispose clears
 * the engine, later requests are ignored silently, without the report the surface-view controller
 * makes.
 */
package rs.lib.gl;

import rs.lib.mp.Logger;
import rs.lib.mp.thread.ThreadController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.TaskRunnable;

public final class GLWallpaperEngineThreadController extends ThreadController {
	private GLWallpaperService.GLEngine engine;

	public GLWallpaperEngineThreadController(GLWallpaperService.GLEngine engine) {
		this.engine = engine;
	}

	@Override
	public void queueEvent(TaskRunnable runnable) {
		// A null engine means dispose has run; the task is dropped without any log.
		if (engine == null) {
			return;
		}
		engine.queueEvent(() -> runnable.run());
	}
	
	@Override
	public void queueAction(Function0<Unit> lambda) {
		if (engine == null) {
			return;
		}
		engine.queueEvent(() -> lambda.invoke());
	}

	@Override
	public void dispose() {
		Logger.log("GLWallpaperEngineThreadController.dispose()");
		// The engine reference is cleared before the parent dispose, so no later work reaches the
		// engine.
		engine = null;
		super.dispose();
	}
}
