/*
 * Finds a field by name anywhere in a class's superclass chain.
 */
package com.apptimize;

import java.lang.reflect.Field;

/** Reflection helpers. */
final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** The named field declared by the class or one of its superclasses, made accessible. */
    static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // Walks from cls up to Object, because getDeclaredField only sees fields declared in that
        // exact class. The first match wins, so a subclass field hides one of the same name higher
        // up.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Thrown with only the name once no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
