/*
 * Adapts the generic Property set to a float setter. A boxed value is unboxed to float and routed
 * through setFloat to the subclass's applyFloat.
 */
package rs.lib.animator;

public abstract class FloatProperty<T> extends Property {
    /**
     * Sets a <code>float</code> value on the given object.
     */
    public void setFloat(T object, float value) {
        applyFloat(object, value);
    }

    @Override
    public void set(Object object, Object value) {
        // Any Number is accepted, so an Integer 3 arrives as 3.0f. A non-Number value throws
        // ClassCastException.
        setFloat((T) object, ((Number) value).floatValue());
    }

    public abstract void applyFloat(T object, float value);

    /**
     * Passes a null name, so getName returns null for these properties.
     */
    protected FloatProperty() {
        super(null);
    }
}
