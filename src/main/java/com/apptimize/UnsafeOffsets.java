/*
 * Value object holding four edge values and an index, with -1 marking a value that is not known.
 * fromClass looks up four fields of a class by names from the key table. It calls a given method
 * on each Field object to get the int values. ofIndex and NONE cover the cases that have no edge
 * values.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lombok.SneakyThrows;

class UnsafeOffsets
{
    public final int top;
    public final int right;
    public final int bottom;
    public final int left;
    public final int index;
    /**
     * All five values are -1. ofIndex gives the same shape but carries an index.
     */
    public static final UnsafeOffsets NONE;
    /**
     * Field names used by fromClass: entry 1 feeds top, 3 feeds right, 2 feeds bottom and 0 feeds
     * left.
     */
    private static final String[] strings;
    
    static {
        // field names, stored XOR-encoded
        final String[] encoded = { "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            if (chars.length > 0)
            do {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 39;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        NONE = new UnsafeOffsets(-1, -1, -1, -1, -1);
    }
    
    public UnsafeOffsets(final int top, final int right, final int bottom, final int left, final int index) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
        this.index = index;
    }
    
    @SneakyThrows
    public static UnsafeOffsets fromClass(final Class<?> clazz, final Method method, final int index) {
        final boolean enabled = DebugSettings.enabled;
        final Field field = ReflectionUtils.findField(clazz, UnsafeOffsets.strings[1]);
        final Field field2 = ReflectionUtils.findField(clazz, UnsafeOffsets.strings[3]);
        final Field field3 = ReflectionUtils.findField(clazz, UnsafeOffsets.strings[2]);
        final Field field4 = ReflectionUtils.findField(clazz, UnsafeOffsets.strings[0]);
        final int intValue = (int)method.invoke(field);
        final int intValue2 = (int)method.invoke(field2);
        final int intValue3 = (int)method.invoke(field3);
        final int intValue4 = (int)method.invoke(field4);
        final UnsafeOffsets unsafeOffsets = new UnsafeOffsets(intValue, intValue2, intValue3, intValue4, index);
        // When DebugSettings.enabled is true, each successful call raises the shared
        // CallDepth.depth counter by one.
        if (enabled) {
            ++CallDepth.depth;
        }
        return unsafeOffsets;
    }
    
    /**
     * Index-only offsets: ofIndex(3) gives -1 for every edge and 3 for the index.
     */
    public static UnsafeOffsets ofIndex(final int n) {
        return new UnsafeOffsets(-1, -1, -1, -1, n);
    }
}
