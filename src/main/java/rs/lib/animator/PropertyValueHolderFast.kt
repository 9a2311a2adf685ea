/*
 * Holds the keyframes for one animated property and writes the value for a given fraction into a
 * target object, through a Property accessor or a reflected set method. The factories create a
 * holder with its keyframes. setupStartValue then finds the setter and fills keyframes that lack a
 * value from the target, initEvaluator picks a default evaluator from the value type, and on each
 * frame calculateValue stores the value that applyAnimatedValue writes. Setter and getter lookups
 * are cached for all holders by target class and property name under one shared lock.
 * FloatPropertyValuesHolder keeps float results in a primitive field.
 */
package rs.lib.animator

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.locks.ReentrantReadWriteLock
import rs.lib.mp.Logger

open class PropertyValueHolderFast private constructor(var propertyName: String): Cloneable {
    private var animatedValue: Any? = null
    private var propertyAccessor: Property<Any?, Any?>? = null
    private var setMethod: Method? = null
    private var getMethod: Method? = null
    /**
     * The value's parameter type. When a setter is found by reflection it becomes the parameter
     * type that matched, which initEvaluator then uses to choose a default evaluator.
     */
    private var valueType: Class<*>? = null

    /**
     * Replaced as a whole by each set*Values call. It must be assigned before setEvaluator,
     * initEvaluator or calculateValue runs, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var keyframeSet: KeyframeSet
    private var evaluator: TypeEvaluator<Any>? = null

    /**
     * One reusable argument array for the reflected setter, so writing a value does not allocate a
     * new array on each call.
     */
    private val singleArgs = arrayOfNulls<Any?>(1)

    protected fun getPropertyAccessor(): Property<Any?, Any?>? {
        return propertyAccessor
    }

    /**
     * Exposed so FloatPropertyValuesHolder can reuse the base setter and argument array.
     */
    fun getSetter(): Method? {
        return setMethod
    }

    fun getSingleArgs(): Array<Any?> {
        return singleArgs
    }

    private fun findCachedMethod(
        targetClass: Class<*>,
        propertyMap: HashMap<Class<*>, HashMap<String, Method?>>,
        prefix: String,
        valueType: Class<*>?
    ): Method? {
        // The lookup and the insert both run under the write lock, so concurrent holders do not
        // both create a per-class map. The cache is keyed by class and property name only, so a
        // hit returns whichever method was found first and leaves valueType unchanged. A stored
        // null reads back like a missing entry, so a failed lookup searches again on each call.
        return try {
            lock.writeLock().lock()
            var propertyMethodMap = propertyMap[targetClass]
            var method: Method? = null
            if (propertyMethodMap != null) {
                method = propertyMethodMap[propertyName]
            }
            if (method == null) {
                method = findMethod(targetClass, prefix, valueType)
                if (propertyMethodMap == null) {
                    propertyMethodMap = HashMap()
                    propertyMap[targetClass] = propertyMethodMap
                }
                propertyMethodMap[propertyName] = method
            }
            method
        } finally {
            lock.writeLock().unlock()
        }
    }

    private fun findMethod(
        targetClass: Class<*>,
        prefix: String,
        valueType: Class<*>?
    ): Method? {
        val methodName = buildMethodName(prefix, propertyName)
        // A null valueType asks for a getter with no parameters. getMethod finds public methods,
        // inherited ones included; getDeclaredMethod then finds non-public ones declared on the
        // class itself, which are made accessible.
        if (valueType == null) {
            try {
                return targetClass.getMethod(methodName)
            } catch (e1: NoSuchMethodException) {
                try {
                    // getMethod returned nothing - try getDeclaredMethod
                    return targetClass.getDeclaredMethod(methodName)
                        .also { it.isAccessible = true }
                } catch (ignored: NoSuchMethodException) {
                    Logger.d("PropertyValuesHolder", "Couldn't find no-arg method for property $propertyName: $e1")
                }
            }
        } else {
            // For float, int and double value types several numeric parameter types are tried in
            // the listed order, so a setter taking another numeric type can still match; any other
            // type must match exactly.
            val typeVariants = if (valueType == java.lang.Float.TYPE) {
                floatTypes
            } else if (valueType == java.lang.Integer::class.java) {
                intTypes
            } else if (valueType == java.lang.Double.TYPE) {
                doubleTypes
            } else {
                arrayOf(valueType)
            }

            for (typeVariant in typeVariants) {
                try {
                    // On success valueType becomes the matched parameter type; for example, a
                    // float holder whose target only has a double setter ends with valueType
                    // double.
                    return targetClass.getMethod(methodName, typeVariant)
                        .also { this.valueType = typeVariant }
                } catch (e1: NoSuchMethodException) {
                    try {
                        // getMethod returned nothing - try getDeclaredMethod
                        return targetClass.getDeclaredMethod(methodName, typeVariant)
                            .also {
                                it.isAccessible = true
                                this.valueType = typeVariant
                            }
                    } catch (ignored: NoSuchMethodException) {
                        // Swallow the error, move on to the next type
                    }
                }
            }
            Logger.d("PropertyValuesHolder", "Couldn't find setter/getter for property $propertyName with value type ${this.valueType}")
        }
        return null
    }

    private fun setupGetter(targetClass: Class<*>) {
        getMethod = findCachedMethod(targetClass, getterCache, "get", null)
    }

    open fun calculateValue(fraction: Float) {
        animatedValue = keyframeSet.getValue(fraction)
    }

    public override fun clone(): PropertyValueHolderFast {
        try {
            // super.clone copies field references, so the copy shares the cached methods and the
            // argument array; only the keyframes are copied, so the two holders can hold different
            // values.
            val newPVH = super.clone() as PropertyValueHolderFast
            newPVH.propertyName = propertyName
            newPVH.propertyAccessor = propertyAccessor
            newPVH.keyframeSet = keyframeSet.copy()
            newPVH.evaluator = evaluator
            return newPVH
        } catch (e: CloneNotSupportedException) {
            throw IllegalStateException("clone")
        }
    }

    open fun getAnimatedValue(): Any? {
        return animatedValue
    }

    fun initEvaluator() {
        // An evaluator set earlier is kept. Only int, long and float value types get a default;
        // other types get none.
        if (evaluator == null) {
            // Picks a default evaluator for primitive value types
            evaluator = if (valueType == Integer.TYPE) {
                intEvaluator
            } else if (valueType == java.lang.Long.TYPE) {
                longEvaluator
            } else if (valueType == java.lang.Float.TYPE) {
                floatEvaluator
            } else {
                null
            }
        }
        // A null choice leaves the keyframe set's own evaluator untouched.
        if (evaluator != null) {
            keyframeSet.typeEvaluator = evaluator
        }
    }

    open fun applyAnimatedValue(target: Any?) {
        // Both paths run when both an accessor and a setter are present; reflection failures are
        // logged, not thrown.
        if (propertyAccessor != null) {
            checkNotNull(target)
            propertyAccessor!![target] = getAnimatedValue()
        }
        if (setMethod != null) {
            try {
                singleArgs[0] = getAnimatedValue()
                setMethod!!.invoke(target, *singleArgs)
            } catch (e: InvocationTargetException) {
                Logger.d("PropertyValuesHolder", e.toString())
            } catch (e: IllegalAccessException) {
                Logger.d("PropertyValuesHolder", e.toString())
            }
        }
    }

    fun setEvaluator(evaluator: TypeEvaluator<Any>?) {
        this.evaluator = evaluator
        // keyframeSet must already exist here, which is why ofObject sets the value first.
        keyframeSet.typeEvaluator = evaluator
    }

    open fun setFloatValues(vararg values: Float) {
        valueType = java.lang.Float.TYPE
        keyframeSet = KeyframeSet.ofFloat(*values)
    }

    fun setLongValues(vararg values: Long) {
        valueType = java.lang.Long.TYPE
        keyframeSet = KeyframeSet.ofLong(*values)
    }

    /**
     * Readies the keyframes for evaluation toward the end values, with the evaluator of the
     * value type.
     */
    fun setupEndValues() {
        initEvaluator()
    }

    fun setObjectValue(value: Any) {
        // The runtime class of the value becomes valueType, which setupSetter uses to choose the
        // setter's parameter type.
        valueType = value::class.java
        keyframeSet = KeyframeSet.ofObject(value)
    }

    open fun setupSetter(targetClass: Class<*>) {
        // setupStartValue calls this only when no setter is cached on this holder, so a holder
        // keeps its first setter even after the target changes class.
        setMethod = findCachedMethod(targetClass, setterCache, "set", valueType)
    }

    /**
     * Sets up the setter for the target's class and reads the start value from the target.
     */
    fun setupSetter(target: Any) {
        setupSetter(target::class.java)
        setupStartValue(target)
    }

    /**
     * Reads the start values of keyframes that have no value yet from the target object,
     * through the property accessor or else through the getter method.
     * @param target The target object from which the values are read
     */
    fun setupStartValue(target: Any) {
        // Keyframes that already have a value keep it; only unset ones read the target's current
        // value.
        if (propertyAccessor != null) {
            try {
                for (keyframe in keyframeSet.keyframes) {
                    if (!keyframe.hasValueSet()) {
                        val value = propertyAccessor!![target]
                        keyframe.setBoxedValue(value)
                    }
                }
                return
            } catch (e: ClassCastException) {
                Logger.d("PropertyValuesHolder",
                    "No such property (" + propertyAccessor!!.name +
                        ") on target object " + target + ". Trying reflection instead")
                propertyAccessor = null
            }
        }

        // We can't just say 'else' here because the catch statement sets propertyAccessor to
        // null.

        val targetClass = target::class.java
        if (setMethod == null) {
            // The setter is found here as well, since ObjectAnimator2.setupValues calls only this
            // method before frames call applyAnimatedValue.
            setupSetter(targetClass)
        }
        for (keyframe in keyframeSet.keyframes) {
            if (!keyframe.hasValueSet()) {
                // The getter is looked up lazily, only when some keyframe still lacks a value.
                if (getMethod == null) {
                    setupGetter(targetClass)
                }

                try {
                    // If no getter was found, checkNotNull throws IllegalStateException, which is
                    // not caught here; only failures of the reflected call are logged.
                    val value = checkNotNull(getMethod).invoke(target)
                    keyframe.setBoxedValue(value)
                } catch (e: InvocationTargetException) {
                    Logger.d("PropertyValuesHolder", e.toString())
                } catch (e: IllegalAccessException) {
                    Logger.d("PropertyValuesHolder", e.toString())
                }
            }
        }
    }

    override fun toString(): String {
        return "$propertyName: $keyframeSet"
    }

    /**
     * Evaluates floats through a FloatKeyframeSet into a primitive field; the init block installs
     * the keyframes given to the constructor.
     */
    class FloatPropertyValuesHolder(propertyName: String, vararg values: Float): PropertyValueHolderFast(propertyName) {
        lateinit var floatKeyframeSet: FloatKeyframeSet
        private var floatValue = 0f

        private var customSetter: FloatProperty<Any>? = null

        override fun calculateValue(fraction: Float) {
            floatValue = floatKeyframeSet.evaluateFloat(fraction)
        }

        override fun getAnimatedValue(): Any? {
            return floatValue
        }

        override fun applyAnimatedValue(target: Any?) {
            // Only the first available path is used: the custom setter, then the accessor, then
            // the reflected setter. Unlike the base class, a null target throws
            // IllegalStateException even when only the setter exists.
            val customSetter = customSetter
            checkNotNull(target)
            if (customSetter != null) {
                customSetter.applyFloat(target, floatValue)
                return
            }
            if (getPropertyAccessor() != null) {
                getPropertyAccessor()!![target] = floatValue
                return
            }
            if (getSetter() != null) {
                try {
                    getSingleArgs()[0] = floatValue
                    getSetter()!!.invoke(target, *getSingleArgs())
                } catch (e: InvocationTargetException) {
                    Logger.d("PropertyValuesHolder", e.toString())
                } catch (e: IllegalAccessException) {
                    Logger.d("PropertyValuesHolder", e.toString())
                }
            }
        }

        override fun setFloatValues(vararg values: Float) {
            super.setFloatValues(*values)
            // Relies on KeyframeSet.ofFloat returning a FloatKeyframeSet; any other type makes
            // this cast throw ClassCastException.
            floatKeyframeSet = keyframeSet as FloatKeyframeSet
        }

        override fun setupSetter(targetClass: Class<*>) {
            // With an accessor present no setter is searched, so holders that use an accessor run
            // no reflection.
            if (getPropertyAccessor() != null) {
                return
            }
            super.setupSetter(targetClass)
        }

        override fun clone(): FloatPropertyValuesHolder {
            val newPVH = super.clone() as FloatPropertyValuesHolder
            // The base clone copies keyframeSet, so the float view is pointed at the copy rather
            // than at the original's keyframes.
            newPVH.floatKeyframeSet = newPVH.keyframeSet as FloatKeyframeSet
            return newPVH
        }

        init {
            // Runs after the base constructor, so setFloatValues sees a fully built holder;
            // floatValue stays 0 until calculateValue runs.
            this.setFloatValues(*values)
        }
    }

    companion object {
        private val intEvaluator: TypeEvaluator<Any> = IntEvaluator2()

        private val longEvaluator: TypeEvaluator<Any> = LongEvaluator()

        private val floatEvaluator: TypeEvaluator<Any> = FloatEvaluator()

        /**
         * Candidate setter parameter types for each value type, tried in this order by findMethod.
         */
        private val floatTypes =
            arrayOf(java.lang.Float.TYPE, java.lang.Float.TYPE, java.lang.Double.TYPE,
                Integer.TYPE, java.lang.Double.TYPE, Integer.TYPE)
        private val intTypes =
            arrayOf(Integer.TYPE, Integer.TYPE, java.lang.Float.TYPE,
                java.lang.Double.TYPE, java.lang.Float.TYPE, java.lang.Double.TYPE)
        private val doubleTypes =
            arrayOf(java.lang.Double.TYPE,java.lang.Double.TYPE,java.lang.Float.TYPE,
                Integer.TYPE, java.lang.Float.TYPE, Integer.TYPE)

        /**
         * Caches of setter and getter methods, by target class and property name.
         */
        private val setterCache = HashMap<Class<*>, HashMap<String, Method?>>()
        private val getterCache = HashMap<Class<*>, HashMap<String, Method?>>()
        /**
         * A single lock guards both caches for all holders; findCachedMethod uses only its write
         * lock.
         */
        private val lock = ReentrantReadWriteLock()

        /**
         * Utility function to generate the accessor method name for the requested
         * prefix, converting the property string name to a getX()/setX() method name string.
         *
         * @param prefix The prefix of the method name - "get," "set," etc.
         * @param propertyName The string name of the property that needs to be turned into a
         * method name. For example, a propertyName of "width", combined with a prefix of "set",
         * would create a method name of "setWidth".
         */
        fun buildMethodName(prefix: String, propertyName: String?): String {
            // Only the first character is upper-cased, so "xPos" gives "setXPos"; a null or empty
            // name yields the bare prefix.
            var result = prefix
            if (propertyName != null && propertyName.isNotEmpty()) {
                // First, make sure the first letter of the property name is upper case
                val firstLetter = Character.toUpperCase(propertyName[0])
                val theRest = propertyName.substring(1)
                result += firstLetter.toString() + theRest
            }
            return result
        }

        fun ofFloat(propertyName: String, vararg values: Float): PropertyValueHolderFast {
            return FloatPropertyValuesHolder(propertyName, *values)
        }

        fun ofFloatProperty(property: Property<Any, Float>, vararg values: Float): PropertyValueHolderFast {
            // The name comes from the Property, and the accessor is attached after construction,
            // so FloatPropertyValuesHolder.setupSetter later skips reflection.
            val pvh: PropertyValueHolderFast = FloatPropertyValuesHolder(property.name, *values)
            @Suppress("UNCHECKED_CAST")
            pvh.propertyAccessor = property as Property<Any?, Any?>
            return pvh
        }

        fun ofLong(propertyName: String, vararg values: Long): PropertyValueHolderFast {
            // Long values use the base class, so they are boxed and computed through
            // keyframeSet.getValue with the long evaluator that initEvaluator picks.
            val pvh = PropertyValueHolderFast(propertyName)
            pvh.setLongValues(*values)
            return pvh
        }

        fun ofLongProperty(property: Property<Any?, Long>, vararg values: Long): PropertyValueHolderFast {
            val pvh = ofLong(property.name, *values)
            @Suppress("UNCHECKED_CAST")
            pvh.propertyAccessor = property as Property<Any?, Any?>
            return pvh
        }

        fun ofObject(
            propertyName: String,
            evaluator: TypeEvaluator<Any>?,
            value: Any
        ): PropertyValueHolderFast {
            val pvh = PropertyValueHolderFast(propertyName)
            // Order matters: setEvaluator writes into keyframeSet, which setObjectValue creates.
            pvh.setObjectValue(value)
            pvh.setEvaluator(evaluator)
            return pvh
        }
    }

}
