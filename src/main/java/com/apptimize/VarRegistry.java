/*
 * Keeps one shared map from a variable key to every ApptimizeVar registered under it.
 * Registrations are deduplicated by default value, so a repeated registration returns the first
 * matching instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VarRegistry {
    private final static String TAG = VarRegistry.class.getSimpleName();

    private static final Map<String, List<ApptimizeVar<?>>> registry;
    private static final String prefix;

    /**
     * A repeated key is logged but still searched: the first listed var whose default equals the
     * new one's, with two nulls counting as equal, is returned instead of the argument. For
     * example, registering two vars under key k with default 5 returns the first var both times,
     * while a second var with default 6 is appended and returned itself.
     */
    public synchronized static <T> ApptimizeVar<T> register(ApptimizeVar<T> var) {
        String key = ApptimizeVarAccessor.getKey(var);
        if (registry.containsKey(key)) {
            LogHelper.releaseDebug(TAG, prefix + VarKeyBuilder.describe(key));
        } else {
            registry.put(key, new ArrayList<ApptimizeVar<?>>());
        }
        for (ApptimizeVar<?> matching : registry.get(key)) {
            if (ApptimizeVarAccessor.getDefaultValue(var) == null) {
                if (ApptimizeVarAccessor.getDefaultValue(matching) == null) {
                    return (ApptimizeVar<T>) matching;
                }
            } else if (ApptimizeVarAccessor.getDefaultValue(var).equals(ApptimizeVarAccessor.getDefaultValue(matching))) {
                return (ApptimizeVar<T>) matching;
            }
        }
        registry.get(key).add(var);
        return var;
    }

    // the registry with the element type ConfigSource iterates
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized static Map<String, List<ApptimizeVar>> getAll() {
        // The same map object as the registry, cast to raw element types; no copy is made.
        return (Map) registry;
    }

    // returns a live view of the registry, not a copy
    public synchronized static Map<String, List<ApptimizeVar<?>>> getRegistry() {
        return registry;
    }


    // decodes the XOR-obfuscated log prefix
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        prefix = new String(chars).intern();
        // The prefix is built first with the same per-character XOR, the mask cycling by position
        // mod 5, and then the empty registry is created.
        registry = new HashMap<String, List<ApptimizeVar<?>>>();
    }
}
