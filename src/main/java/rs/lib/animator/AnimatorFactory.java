/*
 * Supplies time interpolators. The static create builds a fresh LinearInterpolator on each call.
 */
package rs.lib.animator;

public final class AnimatorFactory {
    public static final AnimatorFactory instance = new AnimatorFactory();

    private AnimatorFactory() {

    }

    public static final TimeInterpolator create() {
        return new LinearInterpolator();
    }
}
