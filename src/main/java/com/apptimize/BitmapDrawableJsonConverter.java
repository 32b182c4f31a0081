/*
 * Converts bitmap drawables to and from JSON through a DrawableUriBridge. Going from
 * BitmapDrawableInfo, it writes three entries: dimensions, the display density from the bridge's
 * resources, and the drawable's URI as text. Going from JSON, it reads a URI back, loads it
 * through the bridge and wraps the result. Both directions rethrow any failure unchecked through
 * sneakyThrow, and forDeclaredType supplies a plain String-to-URI serializer that uses the same
 * bridge.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class BitmapDrawableJsonConverter implements Serializer<JSONObject, BitmapDrawableInfo> {

    /**
     * Each of the nine entries is read by index in one of the two conversion methods, so
     * reordering them changes keys or messages.
     */
    private static final String[] STRINGS = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    private static final String TAG = BitmapDrawableJsonConverter.class.getSimpleName();
    /**
     * Provides resources, URIs and drawable loading for both directions; it is assigned only in
     * the constructor.
     */
    private DrawableUriBridge drawableUriBridge;

    public BitmapDrawableJsonConverter(DrawableUriBridge drawableUriBridge) {
        this.drawableUriBridge = drawableUriBridge;
    }

    // Decodes a string that is stored XOR-encoded in the class file.
    private static String decode(String encoded) {
        // Returns at once for empty input, since the do-while body would otherwise index an empty
        // array.
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // Index 3 gives key 49, and index 5 wraps back to the key for index 0.
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Builds a JSONObject holding a BitmapDimensionsJson made from this converter and the
     * drawable, the density widened from float to double, and the drawable's URI text.
     */
    @Override
    public JSONObject decode(BitmapDrawableInfo info) {
        try {
            boolean bypass = HostContext.bypassLoops;
            BitmapDrawable drawable = info.getDrawable();
            JSONObject json = new JSONObject();
            json.put(STRINGS[3], new BitmapDimensionsJson(this, drawable));
            json.put(STRINGS[1], (double) this.drawableUriBridge.getResources().getDisplayMetrics().density);
            // A URISyntaxException from the bridge becomes a JSONException, so callers see one
            // exception type for bad output.
            try {
                json.put(STRINGS[0], this.drawableUriBridge.getUri(drawable).toString());
            } catch (URISyntaxException e) {
                throw new JSONException(STRINGS[2]);
            }
            if (BaseTask.controlFlag == 0) {
                return json;
            }
            HostContext.bypassLoops = !bypass;
            return json;
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this throw never runs; it only tells the compiler the
            // block ends here, which lets checked exceptions such as JSONException escape
            // undeclared.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Accepts the loaded drawable only if it is a BitmapDrawable; a null result and a drawable of
     * another type fail with different TextBase messages, and the second message also names the
     * drawable.
     */
    @Override
    public BitmapDrawableInfo encode(JSONObject json) {
        try {
            try {
                URI uri = new URI(json.getString(STRINGS[8]));
                Drawable drawable = this.drawableUriBridge.loadDrawable(uri);
                if (!(drawable instanceof BitmapDrawable)) {
                    if (drawable == null) {
                        throw new TextBase(STRINGS[6] + uri);
                    }
                    throw new TextBase(STRINGS[7] + uri + STRINGS[5] + drawable);
                }
                // Only the drawable is restored from JSON; the first constructor argument is
                // passed as null.
                return new BitmapDrawableInfo(null, (BitmapDrawable) drawable);
            } catch (URISyntaxException e) {
                // A malformed URI string surfaces as a JSONException.
                throw new JSONException(STRINGS[4]);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<BitmapDrawableInfo> getValueType() {
        return BitmapDrawableInfo.class;
    }

    /** A value declared as a plain URI string: the bridge is asked for it as it is. */
    Serializer<String, URI> forDeclaredType(String declaredType) {
        // A null declared type yields no serializer at all, so callers must check for null.
        if (declaredType == null) return null;
        return new Serializer<String, URI>() {
            @Override
            public URI encode(String value) {
                // URI.create throws IllegalArgumentException on bad syntax; the bridge load result
                // is not used, and the URI itself is returned.
                URI uri = URI.create(value);
                drawableUriBridge.loadDrawable(uri);
                return uri;
            }

            @Override
            public String decode(URI value) {
                return value.toString();
            }

            @Override
            public Class<String> getInputType() {
                return String.class;
            }

            @Override
            public Class<URI> getValueType() {
                return URI.class;
            }
        };
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged.
        throw (T) throwable;
    }
}
