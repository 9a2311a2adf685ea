package rs.lib.animator;

public abstract class Keyframe implements Cloneable {

    public abstract Keyframe copy();

    /**
     * True once a real value is stored; subclasses set it from their constructors and
     * setBoxedValue.
     */
    private boolean valueSet;
    /**
     * The keyframe's position in the animation; NaN until a constructor sets it.
     */
    private float fraction = Float.NaN;

    public final float getFraction() {
        return fraction;
    }

    public final void setFraction(float fraction) {
        this.fraction = fraction;
    }

    /** Returns the keyframe's value as an object. */
    public abstract Object getBoxedValue();

    /** Sets the keyframe's value from an object. */
    public abstract void setBoxedValue(Object value);

    /**
     * Returns the same flag as hasValueSet.
     */
    public final boolean isValueSet() {
        return valueSet;
    }

    public final void setValueSet(boolean value) {
        this.valueSet = value;
    }

    private Class<?> valueType;

    public final void setValueType(Class<?> valueType) {
        this.valueType = valueType;
    }


    /** Returns whether a value has been set for this Keyframe
     *
     * @return boolean true if a value has been set for this Keyframe or false otherwise
     */
    public final boolean hasValueSet() {
        return valueSet;
    }

    public static final class LongKeyframe extends Keyframe {
        private long longValue;

        /**
         * Creates a new keyframe with the given fraction and value.
         *
         * @param fraction The position of the keyframe in the animation.
         * @param value The value for this Keyframe.
         */
        public LongKeyframe(float fraction, long value) {
            setFraction(fraction);
            longValue = value;
            // The value type recorded for long keyframes is int.class, not long.class.
            setValueType(int.class);
            setValueSet(true);
        }

        /**
         * Creates a new keyframe with the given fraction and no value set.
         *
         * @param fraction The position of the keyframe in the animation.
         */
        public LongKeyframe(float fraction) {
            setFraction(fraction);
            setValueType(int.class);
        }

        public LongKeyframe copy() {
            // The copy always has a value set, even when the source had none, because the
            // two-argument constructor is used.
            return new Keyframe.LongKeyframe(this.getFraction(), this.longValue);
        }

        public final long getLongValue() {
            return this.longValue;
        }

        public Object getBoxedValue() {
            return this.longValue;
        }

        public void setBoxedValue(Object value) {
            // Only a Long is stored; null and other types, including Integer, are ignored and the
            // flag is unchanged.
            if (value != null && value instanceof Long) {
                this.longValue = (Long)value;
                this.setValueSet(true);
            }
        }

        @Override
        public Object clone() {
            return copy();
        }
    }

    public static final class FloatKeyframe extends Keyframe {
        private float floatValue;

        public FloatKeyframe(float fraction, float floatValue) {
            setFraction(fraction);
            this.floatValue = floatValue;
            setValueType(float.class);
            setValueSet(true);
        }

        public FloatKeyframe(float fraction) {
            setFraction(fraction);
            setValueType(float.class);
        }

        public FloatKeyframe copy() {
            // Like the long copy, the result always has a value set.
            return new Keyframe.FloatKeyframe(this.getFraction(), this.floatValue);
        }

        public final float getFloatValue() {
            return this.floatValue;
        }

        public Object getBoxedValue() {
            return this.floatValue;
        }

        public void setBoxedValue(Object value) {
            // Only a Float is stored; a Double or null leaves the keyframe unchanged.
            if (value != null && value instanceof Float) {
                this.floatValue = (Float)value;
                this.setValueSet(true);
            }
        }

        @Override
        public Object clone() {
            return copy();
        }
    }

    public static final class ObjectKeyframe extends Keyframe {
        private Object objectValue;

        /**
         * Creates a new keyframe with the given fraction and value. The value type is the
         * class of the value, or <code>Object</code> when the value is null.
         *
         * @param fraction The position of the keyframe in the animation.
         * @param value The value for this Keyframe.
         */
        public ObjectKeyframe(float fraction, Object value) {
            setFraction(fraction);
            this.objectValue = value;
            // A null value means no value is set and the value type becomes Object.
            setValueSet(value != null);
            Class<?> valueClass;
            if (isValueSet()) {
                if (value == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                valueClass = value.getClass();
            } else {
                valueClass = Object.class;
            }
            setValueType(valueClass);
        }

        public ObjectKeyframe copy() {
            // The copy keeps the value-set state, since the constructor derives it from the value.
            return new ObjectKeyframe(this.getFraction(), this.objectValue);
        }

        public Object getBoxedValue() {
            return this.objectValue;
        }

        public void setBoxedValue(Object value) {
            // Null clears the value-set flag; the value type is not updated.
            this.objectValue = value;
            this.setValueSet(value != null);
        }

        @Override
        public Object clone() {
            return copy();
        }
    }

    public static final class Factory {
        private Factory() {}

        public final Keyframe createLong(float time) {
            return new LongKeyframe(time);
        }

        public final Keyframe createLongWithValue(float time, long value) {
            return new LongKeyframe(time, value);
        }

        public final Keyframe createObject(float time) {
            // Created with no value set and Object as its value type.
            return new ObjectKeyframe(time, null);
        }

        public final Keyframe createObjectWithValue(float time, Object value) {
            return new ObjectKeyframe(time, value);
        }

        public final Keyframe createFloat(float time) {
            return new FloatKeyframe(time);
        }

        public final Keyframe createFloatWithValue(float time, float value) {
            return new FloatKeyframe(time, value);
        }


    }

    /**
     * The Factory constructor is private, so this is its only instance.
     */
    public static final Factory factory = new Factory();
}
