/*
 * Static equality helpers for nested values such as maps and lists. deepEquals recurses through
 * maps and lists and compares any two Numbers within a fixed tolerance, whatever their boxed
 * types. mapsEqual applies the same number rule to one level of a string-keyed map. nullSafeEquals
 * is plain equals that accepts nulls.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ValueComparator
{
    /**
     * Absolute tolerance used by numbersEqual, set to 1.0E-4 in the static block.
     */
    private static double tolerance;
    /**
     * The identity check comes first, so two nulls are equal, while one null against a non-null
     * value is not. Integer 1 and Double 1.0 compare equal through the Number branch.
     */
    public static boolean deepEquals(final Object o, final Object o2) {
        final int skip = FeatureFlags.skip;
        if (o == o2) {
            return true;
        }
        if (o != null && o2 != null) {
            if (o instanceof Number && o2 instanceof Number) {
                return numbersEqual((Number)o, (Number)o2);
            }
            if (o instanceof Map && o2 instanceof Map) {
                final Map<String, Object> map = (Map<String, Object>)o;
                final Map<String, Object> map2 = (Map<String, Object>)o2;
                // Keys from both maps are combined, so a key found in only one map is compared
                // against null. For example, {a:1} and {a:1, b:null} are equal, because null
                // against null passes the identity check.
                final HashSet<Object> set = new HashSet<Object>();
                set.addAll(map.keySet());
                set.addAll(map2.keySet());
                for (final Object next : set) {
                    if (!deepEquals(map.get(next), map2.get(next))) {
                        return false;
                    }
                    if (skip != 0) {
                        break;
                    }
                }
                return true;
            }
            if (o instanceof List && o2 instanceof List) {
                final List<Object> list = (List<Object>)o;
                final List<Object> list2 = (List<Object>)o2;
                // Sizes must match before the elements are compared pairwise in order.
                if (list.size() != list2.size()) {
                    return false;
                }
                int n = 0;
                while (n < list.size()) {
                    if (!deepEquals(list.get(n), list2.get(n))) {
                        return false;
                    }
                    ++n;
                    if (skip != 0) {
                        break;
                    }
                }
                return true;
            }
            // Any other pairing, including a Map against a List, falls back to equals.
            return o.equals(o2);
        }
        return false;
    }
    
    public static boolean nullSafeEquals(final Object o, final Object o2) {
        return o == o2 || (o != null && o.equals(o2));
    }
    
    /**
     * Requires identical key sets, then compares values one level deep. Two nulls pass, one null
     * fails, Numbers use the tolerance, and anything else uses equals, so numbers inside nested
     * maps get no tolerance.
     */
    public static boolean mapsEqual(final Map<String, Object> map, final Map<String, Object> map2) {
        final int skip = FeatureFlags.skip;
        if (!map.keySet().equals(map2.keySet())) {
            return false;
        }
        for (final String s : map.keySet()) {
            final Object value = map.get(s);
            final Object value2 = map2.get(s);
            if (value == null || value2 == null) {
                if (value != value2) {
                    return false;
                }
                continue;
            }
            if (value instanceof Number && value2 instanceof Number) {
                if (!numbersEqual((Number)value, (Number)value2)) {
                    return false;
                }
            }
            else if (!value.equals(value2)) {
                return false;
            }
            if (skip != 0) {
                break;
            }
        }
        return true;
    }
    
    public static boolean numbersEqual(final Number n, final Number n2) {
        // The comparison is strict less-than: 1.0 and 1.00005 are equal, but 1.0 and 1.001 are
        // not. NaN never passes, and longs above 2^53 can compare equal when they differ slightly,
        // because both are converted to double.
        return Math.abs(n.doubleValue() - n2.doubleValue()) < ValueComparator.tolerance;
    }
    
    static {
        ValueComparator.tolerance = 1.0E-4;
    }
}
