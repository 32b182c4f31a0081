/*
 * Property accessor that applies a numeric value as a View's bottom padding. The static
 * initializer builds a method name once. getSetMethod looks that name up by reflection as a public
 * View method taking four int parameters, while setValue writes the padding directly.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class PaddingBottomProperty extends PropertyAccessor<Number, View> {
    private static final String methodName;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR-decode the method name in place
        if (chars.length > 0)
        do {
            int key;
            // Index 6 gives 6 % 5 = 1 and so key 7.
            switch(index % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 58;
            }

            chars[index] = (char)(chars[index] ^ key);
            ++index;
        } while(index < chars.length);

        methodName = (new String(chars)).intern();
    }

    PaddingBottomProperty(Class valueType, Class targetType, String propertyName) {
        super(valueType, targetType, propertyName);
    }

    @Override
    public Method getSetMethod() throws NoSuchMethodException {
        return View.class.getMethod(methodName, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
    }

    @Override
    public void setValue(View view, Number value) {
        // Left, top and right padding are read back and passed on unchanged, so only the bottom
        // changes; intValue truncates the number, so 12.7 becomes 12.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), value.intValue());
    }
}
