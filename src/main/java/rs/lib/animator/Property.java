package rs.lib.animator;

/**
 * A named value of type {@code V} that can be read from and written to objects of type {@code T}.
 *
 * @param <T> The class on which the Property is declared.
 * @param <V> The type of the property.
 */
public abstract class Property<T, V> {
    /**
     * Not final, because setType may assign it after construction; it is null until then.
     */
    private Class<V> type;
    private final String name;



    public Property(Class<V> type, String name) {
        this.type = type;
        this.name = name;
    }


    /**
     * A constructor that takes only a name. The type can be set later with {@link #setType(Class)}.
     *
     * @param name The name of the property
     */
    public Property(String name) {
        // The type stays null here until setType is called.
        this.name = name;
    }


    public abstract V get(T object);

    /**
     * Returns whether this property is read only; false unless overridden.
     *
     * @return true if this property is read only, false otherwise.
     */
    public boolean isReadOnly() {
        return false;
    }

    /**
     * Sets the value of the property on the given object with the given value.
     */
    public abstract void set(T object, V value);

    /**
     * Returns the name of this property
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the type that this property handles.
     */
    public final Class<V> getType() {
        return type;
    }

    /**
     * Replaces whatever type a constructor set; null is accepted.
     */
    public final void setType(Class<V> value) {
        this.type = value;
    }
}
