/*
 * Adapts the boxed evaluate call to integer interpolation. It unboxes both ends and delegates to
 * MathUtil.interpolate at the given fraction.
 */
package rs.lib.animator;

public final class IntEvaluator implements TypeEvaluator {
    public Integer evaluateInt(float fraction, int startValue, int endValue) {
        return rs.lib.mp.math.MathUtil.interpolate(startValue, endValue, fraction);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // intValue truncates, so a Double start of 2.9 is used as 2.
        return evaluateInt(fraction, ((Number)startValue).intValue(), ((Number)endValue).intValue());
    }
}
