/*
 * Reaches a view property through public reflection: getValue calls get<Name>() on the target, and
 * setValue looks up set<Name>(valueType), repeating the lookup on every call. The
 * ReflectiveAccessor methods delegate to these two, so a subclass that overrides getValue or
 * setValue changes get and set as well. getMethod reports the setter.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reads and writes a view property by its bean name (getX/setX); subclasses may write it otherwise. */
abstract class PropertyAccessor<T, V> implements ReflectiveAccessor<T, V> {
    private final Class<?> valueType;
    private final Class<V> targetType;
    private final String propertyName;

    PropertyAccessor(Class valueType, Class targetType, String propertyName) {
        this.valueType = valueType;
        this.targetType = targetType;
        this.propertyName = propertyName;
    }

    public Method getSetMethod() throws NoSuchMethodException {
        // getMethod sees public methods only, inherited ones included, and the parameter class
        // must match valueType exactly; for example "Background" with Drawable.class finds
        // setBackground(Drawable).
        return targetType.getMethod("set" + propertyName, valueType);
    }

    public void setValue(V target, T value) {
        try {
            getSetMethod().invoke(target, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // A missing setter, an inaccessible one, or an exception thrown inside it all become
            // one unchecked exception that carries the property name.
            throw new AttributeAccessException(propertyName, e);
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue(V target) {
        try {
            // The cast is unchecked at runtime here, so a value of the wrong type only fails where
            // the caller uses it.
            return (T) targetType.getMethod("get" + propertyName).invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new PropertyAccessException(propertyName, e);
        }
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return getSetMethod();
    }

    @Override
    public Class<V> getType() {
        return targetType;
    }

    @Override
    public void set(V target, T value) {
        setValue(target, value);
    }

    @Override
    public T get(V target) {
        return getValue(target);
    }
}
