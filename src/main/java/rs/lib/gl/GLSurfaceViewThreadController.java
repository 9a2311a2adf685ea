/*
 * Schedules work onto a GLSurfaceView's rendering thread through its queueEvent. Both TaskRunnable
 * tasks and Kotlin lambdas go through this path. After dispose clears the view, later requests are
 * reported with a stack trace and dropped rather than run.
 */
package rs.lib.gl;

import android.opengl.GLSurfaceView;

import rs.lib.mp.Logger;
import rs.lib.mp.thread.ThreadController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.ErrorUtil;
import rs.lib.mp.TaskRunnable;

public final class GLSurfaceViewThreadController extends ThreadController {
	private GLSurfaceView view;

	public GLSurfaceViewThreadController(GLSurfaceView view) {
		this.view = view;
	}

	@Override
	public void queueEvent(TaskRunnable runnable) {
		// A null view here means dispose has already run; the task is logged and never executed.
		if (view == null) {
			Logger.report("GLSurfaceViewThreadController.queueEvent(), myView is null", ErrorUtil.stackTraceToString(new RuntimeException()));
			return;
		}
		// The lambda defers the call, so the task runs later on the GL thread, not on the caller's
		// thread.
		view.queueEvent(() -> runnable.run());
	}
	
	@Override
	public void queueAction(Function0<Unit> lambda) {
		if (view == null) {
			Logger.report("GLSurfaceViewThreadController.queueEvent(), myView is null", ErrorUtil.stackTraceToString(new RuntimeException()));
			return;
		}
		view.queueEvent(() -> lambda.invoke());
	}
	
	@Override
	public void dispose() {
		// The reference is cleared before the parent dispose, so queue calls from then on take the
		// null branch.
		view = null;
		super.dispose();
	}
}
