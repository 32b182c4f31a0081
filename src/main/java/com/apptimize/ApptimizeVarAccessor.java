/*
 * Static accessors that read fields of an ApptimizeVar from outside it, plus getKey, which
 * combines the variable's type, nested type and name, in that order, into one key through
 * VarKeyBuilder.
 */
package com.apptimize;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ApptimizeVarAccessor {
    public static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    public static Object getValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    public static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    public static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    public static String getNestedType(ApptimizeVar<?> var) {
        return var.nestedType;
    }

    public static String getKey(ApptimizeVar<?> var) {
        return VarKeyBuilder.build(var.type, var.nestedType, var.name);
    }
}
