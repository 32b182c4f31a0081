/*
 * Builds a TextBase text from a prefix, unmasked once at class load, plus the drawable's string
 * form.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

public class DrawableTag extends TextBase {
    private static final String PREFIX;
    static {
        // Each character is XOR-masked with a repeating five-value key.
        final char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            final int key;
            // The key cycles by position, so index 7 takes the key from case 2, since 7 % 5 is 2.
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 100;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        PREFIX = new String(charArray).intern();
    }
    
    public DrawableTag(final Drawable drawable) {
        // String concatenation turns a null drawable into the text null rather than throwing.
        super(DrawableTag.PREFIX + drawable);
    }
}
