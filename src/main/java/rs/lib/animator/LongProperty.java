package rs.lib.animator;

/**
 * A {@link Property} for values of type <code>long</code>.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class LongProperty<T> extends Property {

    /**
     * Sets a <code>long</code> value on the given object.
     */
    public void setLong(T object, long value) {
        applyLong(object, value);
    }

    @Override
    public void set(Object object, Object value) {
        // Any Number is narrowed to long; a non-Number value throws ClassCastException.
        setLong((T) object, ((Number) value).longValue());
    }

    public abstract void applyLong(T object, long value);

    protected LongProperty() {
        // Uses the name-only constructor with null, so getName returns null and the type is unset.
        super(null);
    }
}
