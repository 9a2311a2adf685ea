/*
 * A pressable background that colors and fades a single body display object, a ColorBox unless one
 * is given. refresh and setPressed work out a color and alpha for the current pressed state, from
 * explicit values first and from style manager keys otherwise, and apply them to the body. While
 * highlighting, a timer drives a pulse that replaces those values with the stage's highlightColor.
 * Style-change listening and the pulse timer follow stage attachment, and resolveColor, findAlpha
 * and updatePulse throw when there is no stage.
 */
package rs.lib.gl.controls;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.thread.ThreadController;

public final class HighlightSkin extends rs.lib.gl.ui.LayoutSprite implements Pressable {
	private DisplayObject body;
	/**
	 * Number of the four style keys that are non-null; while it is nonzero the style manager's
	 * change listener is kept registered on stage.
	 */
	private int styleKeyCount;
	private boolean pressed;
	private boolean dense;
	/**
	 * -1 marks the explicit color as unset, so the style key is used instead.
	 */
	private int pressedColor = -1;
	/**
	 * NaN marks the explicit alpha as unset, so the style key or the dense alpha is used instead.
	 */
	private float pressedAlpha = Float.NaN;
	private int normalColor = -1;
	private float normalAlpha = Float.NaN;
	private String normalColorKey;
	private String normalAlphaKey;
	private String pressedColorKey;
	private String pressedAlphaKey;
	/**
	 * Last target passed to setTargetAlpha; starts at 0, so a first request for 0 starts no tween.
	 */
	private float targetAlpha;
	/**
	 * Last target passed to animateColor; starts at white, so a first request for white starts no
	 * tween.
	 */
	private int currentColor = 0xffffff;
	private boolean highlighting;
	private int lastColor;
	private float lastAlpha;
	private rs.lib.mp.time.Timer pulseTimer;
	private rs.lib.animator.ObjectAnimator2 colorTween;
	private rs.lib.animator.ObjectAnimator2 alphaTween;
	/**
	 * Time the current pulse began; updatePulse measures the phase from it.
	 */
	private long pulseStart;
	private final int tweenDuration = 250;
	private final long pulsePeriod = 3000;
	private final EventListener<Event> stageListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			refresh();
		}
	};
	private final EventListener<Event> pulseListener = this::pulseTick;

	public HighlightSkin(DisplayObject displayObject) {
		this.body = displayObject;
		addChild(displayObject);
	}

	public HighlightSkin() {
		this(new kit.core.display.ColorBox());
	}

	private void pulseTick(Event e) {
		updatePulse();
	}

	/**
	 * Each state uses its explicit color if set, else the color from its style key, and falls back
	 * to white when that also yields -1.
	 */
	private int resolveColor() {
		rs.lib.mp.display.Stage stage = getStage();
		if (stage == null) throw new IllegalStateException("Required value was null.");

		rs.lib.mp.ui.style.StyleManager m = stage.getStyleManager();
		if (pressed) {
            int color = pressedColor != -1 ? pressedColor : m.getColor(pressedColorKey);
            if (color != -1) return color;
            return 0xffffff;
        } else {
        	int color = normalColor != -1 ? normalColor : m.getColor(normalColorKey);
        	if (color != -1) return color;
            return 0xffffff;
        }
	}

	/**
	 * An explicit alpha wins; otherwise dense mode reads denseBackgroundAlpha for both states
	 * instead of the state's key, and a NaN result becomes fully opaque 1.
	 */
	private float findAlpha() {
		rs.lib.mp.display.Stage stage = getStage();
		if (stage == null) throw new IllegalStateException("Required value was null.");

		rs.lib.mp.ui.style.StyleManager styleManager = stage.getStyleManager();
		float alpha;
		if (pressed) {
			if (!Float.isNaN(pressedAlpha)) {
				return pressedAlpha;
			} else {
				alpha = dense ? styleManager.getFloat("denseBackgroundAlpha") : styleManager.getFloat(pressedAlphaKey);
				return !Float.isNaN(alpha) ? alpha : 1.f;
			}
		} else {
			if (!Float.isNaN(normalAlpha)) {
				return normalAlpha;
			} else {
				alpha = dense ? styleManager.getFloat("denseBackgroundAlpha") : styleManager.getFloat(normalAlphaKey);
				return !Float.isNaN(alpha) ? alpha : 1.f;
			}
		}
	}

	private void updatePulse() {
		rs.lib.mp.display.Stage stage = getStage();
		if (stage == null) throw new IllegalStateException("Required value was null.");

		int color = stage.getStyleManager().getColor("highlightColor");
		long timestamp = System.currentTimeMillis();
		long time = timestamp - pulseStart;
		// Phase is the fraction of the 3000 ms period elapsed, e.g. 4500 ms after pulseStart gives
		// 1500 / 3000 = 0.5.
		float time01 = (time % pulsePeriod) / (float) pulsePeriod;
		// With photoOn 0.3 the dip covers phases below 0.15 or above 0.85, the first and last 450
		// ms of each period; at phase 0, ((0 + 0.15) % 1) / 0.3 - 0.5 = 0 gives tt 0 and alpha
		// 0.2, while at 0.15 and 0.85 tt reaches 1.
		float photoOn = 0.3f;
		// Alpha stays at 0.9 for most of the period and dips to 0.2 around the period boundary
		float tt = time01 > photoOn / 2 && time01 < 1 - photoOn / 2 ? 1 : Math.abs(((time01 + photoOn / 2) % 1) / photoOn - 0.5f) * 2;
		float alpha = 0.2f + tt * 0.7f;
		body.setAlpha(alpha);
		// The pulse sets the body directly on every tick, without tweens.
		body.setColor(color);
	}

	/**
	 * Counts the style keys that are set; the style change listener is added when the first is set
	 * and removed when the count returns to zero. Replacing a key with another keeps the count.
	 */
	private void updateStageRegistration(String oldKey, String key) {
		if ((oldKey == null) == (key == null)) return;
		styleKeyCount += (key == null) ? -1 : 1;
		// Off stage only the count changes; doStageAdded registers the listener later if the count
		// is nonzero.
		rs.lib.mp.display.Stage stage = getStage();
		if (stage != null) {
			rs.lib.mp.ui.style.StyleManager m = stage.getStyleManager();
			if (styleKeyCount == 1) {
				m.getOnChange().add(stageListener);
			} else if (styleKeyCount == 0) {
				m.getOnChange().remove(stageListener);
			}
		}
	}

	public final float getNormalAlpha() {
		return normalAlpha;
	}

	public final boolean isHighlighting() {
		return highlighting;
	}

	@Override
	protected void doDispose() {
		rs.lib.mp.time.Timer timer = pulseTimer;
		if (timer != null) {
			timer.stop();
		}
		pulseTimer = null;
		super.doDispose();
	}

	@Override
	protected void doLayout() {
		rs.lib.gl.ui.UiUtil layout = rs.lib.gl.ui.UiUtil.INSTANCE;
		layout.setSize(body, getWidth(), getHeight());
		// A scaleX of -1 mirrors the body about its x origin, so it is shifted right by its width
		// to cover the same area as the unmirrored body.
		if (body.getScaleX() == -1) {
			body.setX(layout.getWidth(body));
		}
	}

	@Override
	public void doStageAdded() {
		super.doStageAdded();
		rs.lib.mp.display.Stage stage = getStage();
		if (stage == null) throw new IllegalStateException("Required value was null.");

		rs.lib.mp.ui.style.StyleManager styleManager = stage.getStyleManager();
		// Registers again the style listener that doStageRemoved dropped, if any style key is set.
		if (styleKeyCount != 0) {
			styleManager.getOnChange().add(stageListener);
		}

		// Resumes a pulse stopped on stage removal; resetting pulseStart restarts it at the dim
		// phase.
		if (highlighting) {
			rs.lib.mp.time.Timer pulseTimer = this.pulseTimer;
			if (pulseTimer == null) throw new IllegalStateException("Required value was null.");

			pulseTimer.start();
			pulseStart = System.currentTimeMillis();
		}

		// refresh needs the stage, so the body only receives style values once attached.
		refresh();
	}

	@Override
	public void doStageRemoved() {
		rs.lib.mp.display.Stage stage = getStage();
		if (stage == null) throw new IllegalStateException("Required value was null.");

		rs.lib.mp.ui.style.StyleManager styleManager = stage.getStyleManager();
		if (styleKeyCount != 0) {
			styleManager.getOnChange().remove(stageListener);
		}

		// The timer is stopped but kept, so doStageAdded can restart it.
		if (highlighting) {
			rs.lib.mp.time.Timer pulseTimer = this.pulseTimer;
			if (pulseTimer == null) throw new IllegalStateException("Required value was null.");

			pulseTimer.stop();
		}

		super.doStageRemoved();
	}

	public final void setNormalAlphaKey(String value) {
		if (rs.lib.util.TextUtil.equal(normalAlphaKey, value)) return;
		// updateStageRegistration compares the old and new key, so it must run before the field is
		// overwritten.
		updateStageRegistration(normalAlphaKey, value);
		normalAlphaKey = value;
	}

	public final void setNormalColorKey(String value) {
		if (rs.lib.util.TextUtil.equal(normalColorKey, value)) return;
		updateStageRegistration(normalColorKey, value);
		normalColorKey = value;
	}

	/**
	 * Explicit values take effect on the next refresh or setPressed; setting one does not redraw.
	 */
	public final void setNormalAlpha(float value) {
		normalAlpha = value;
	}

	public final void setNormalColor(int value) {
		normalColor = value;
	}

	public final void setDense(boolean value) {
		if (dense == value) return;
		dense = value;
		// Dense changes which alpha findAlpha picks, so the skin is refreshed at once.
		refresh();
	}

	public final void setPressedAlpha(float value) {
		pressedAlpha = value;
	}

	public final void setPressedAlphaKey(String value) {
		if (rs.lib.util.TextUtil.equal(pressedAlphaKey, value)) return;
		updateStageRegistration(pressedAlphaKey, value);
		pressedAlphaKey = value;
	}

	public final void setPressedColor(int value) {
		pressedColor = value;
	}

	public final void setPressedColorKey(String value) {
		if (rs.lib.util.TextUtil.equal(pressedColorKey, value)) return;
		updateStageRegistration(pressedColorKey, value);
		pressedColorKey = value;
	}

	public final void animateColor(int value) {
		ThreadController engine = rs.lib.mp.thread.ThreadUtil.getCurrentController();
		if (engine == null) throw new IllegalStateException("Required value was null.");
        // Without a renderer on the current thread's controller no tween is made and currentColor
        // stays unchanged.
        if (engine.getRenderer() == null) return;

		if (currentColor == value) return;
		currentColor = value;
		rs.lib.animator.ObjectAnimator2 tween = colorTween;
		if (tween == null) {
			// Built once per skin, animating the body's color property with ARGB interpolation
			// over 250 ms.
			tween = rs.lib.animator.ObjectAnimator2.Companion.ofEvaluator(body, "color", new rs.lib.animator.ArgbEvaluator());
			tween.setTarget(body);
			tween.setDuration(tweenDuration);
			colorTween = tween;
		}
		tween.setObjectValue(value);
		// A running tween is cancelled and started again toward the new target.
		if (tween.isRunning()) tween.cancel();

		tween.start();
	}

	public final void startHighlight() {
		// A second start is logged and ignored, leaving the running pulse untouched.
		if (highlighting) {
			rs.lib.mp.Logger.error("already highlighting");
			return;
		}
		highlighting = true;
		rs.lib.mp.time.Timer timer = pulseTimer;
		if (timer == null) {
			// One timer is created lazily and reused; its interval is (long)(1000 / 60f) = 16 ms.
			timer = new rs.lib.mp.time.Timer((long) (1_000 / 60f));
			timer.onTick.add(pulseListener);
			pulseTimer = timer;
		}
		timer.start();
		pulseStart = System.currentTimeMillis();
		// refresh sees highlighting set and paints the first pulse frame.
		refresh();
	}

	public final void stopHighlight() {
		if (!highlighting) {
			rs.lib.mp.Logger.error("Not highlighting yet");
			return;
		}
		highlighting = false;
		rs.lib.mp.time.Timer timer = pulseTimer;
		if (timer == null) throw new IllegalStateException("Required value was null.");
		timer.stop();
		// With highlighting cleared, refresh restores the resolved state color and alpha.
		refresh();
	}

	public final void refresh() {
		// Off stage nothing is resolved, since resolveColor and findAlpha need a stage.
		if (getStage() == null) return;

		int color = resolveColor();
		float alpha = findAlpha();
		lastColor = color;
		lastAlpha = alpha;
        // While highlighting the pulse owns the body, so tweens are left alone and one pulse frame
        // is drawn now.
        if (highlighting) {
			updatePulse();
			return;
        }

		rs.lib.animator.ObjectAnimator2 tween = colorTween;
		if (tween != null && tween.isRunning()) tween.cancel();

		tween = alphaTween;
		if (tween != null && tween.isRunning()) tween.cancel();

		// Setting the body before starting the tweens makes the change appear at once rather than
		// animate.
		body.setAlpha(alpha);
		body.setColor(color);
		setTargetAlpha(alpha);
		animateColor(color);
	}

	@Override
	public void setPressed(boolean value) {
		if (pressed == value) return;
		pressed = value;
		// The new state is kept off stage too; the refresh in doStageAdded applies it later.
		if (getStage() == null) return;

		int color = resolveColor();
		float alpha = findAlpha();
		lastColor = color;
		lastAlpha = alpha;

        rs.lib.animator.ObjectAnimator2 tween = colorTween;
		if (tween != null && tween.isRunning()) tween.cancel();

		tween = alphaTween;
		if (tween != null && tween.isRunning()) tween.cancel();

		// Unlike refresh, the body is not set directly, so color and alpha animate to the new
		// state over 250 ms.
		setTargetAlpha(alpha);
		animateColor(color);
	}

	public final void setTargetAlpha(float value) {
		// Repeating the current target returns early and leaves any running tween alone.
		if (targetAlpha == value) return;
		targetAlpha = value;
		rs.lib.animator.ObjectAnimator2 tween = alphaTween;
		if (tween == null) {
			// Built once per skin, animating the body's alpha property over 250 ms.
			tween = rs.lib.animator.ObjectAnimator2.Companion.of(body, "alpha");
			tween.setTarget(body);
			tween.setDuration(tweenDuration);
			alphaTween = tween;
		}
		tween.setFloatValue(value);
		if (tween.isRunning()) tween.cancel();
		tween.start();
	}
}
