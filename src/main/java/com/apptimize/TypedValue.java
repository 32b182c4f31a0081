/*
 * Builds typed, timestamped values from JSON records, and turns named values into JSON. parse
 * reads the timestamp and weight common to every record. It then picks a subclass by a type
 * string, taken from the record or supplied by the caller, and reads that kind's value. The
 * nullable-string, integer and double kinds accept JSON null. A second constructor instead
 * describes a value class for view attributes, and toJson pairs a name with a value under keys
 * that ViewElement defines.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Typed values with a timestamp and a weight, parsed from JSON.
 */
public class TypedValue<T> {
    /**
     * When nonzero, parse increments CallDepth.depth after building an array value.
     */
    public static int trackingCount;

    public static TypedValue parse(JSONObject data, String overrideEventType) throws JSONException {
        String eventType;
        // A non-null override means the record's own type key need not be present.
        if (overrideEventType == null) {
            eventType = data.getString(strings[9]);
        } else {
            eventType = overrideEventType;
        }
        boolean traversing = 0 != TypedValue.trackingCount;
        // Both are read before dispatch, so a record lacking either fails even for a known type.
        long timestamp = data.getLong(strings[4]);
        double weight = data.getDouble(strings[8]);
        if (strings[14].equals(eventType)) {
            return new StringValue(timestamp, weight, data.getString(strings[2]));
        } else if (strings[11].equals(eventType)) {
            return new NullableStringValue(timestamp, weight, data.isNull(strings[3])
                    ? null : data.getString(strings[12]));
        } else if (strings[13].equals(eventType)) {
            return new IntegerValue(timestamp, weight, data.isNull(strings[7])
                    ? null : data.getInt(strings[6]));
        } else if (strings[5].equals(eventType)) {
            return new DoubleValue(timestamp, weight, data.isNull(strings[1])
                    ? null : data.getDouble(strings[10]));
        } else if (strings[0].equals(eventType)) {
            // optJSONArray yields null for a missing or non-array entry, and both cases become an
            // empty list.
            JSONArray json = data.optJSONArray(strings[15]);
            if (json == null) {
                json = new JSONArray();
            }
            ArrayValue arrayValue = new ArrayValue(timestamp, weight,
                    JsonLists.parseList(json));
            if (traversing)
                CallDepth.depth = CallDepth.depth + 1;
            return arrayValue;
        } else {
            // Any type string that matches no kind is rejected.
            throw new JSONException(strings[16]);
        }
    }

    /**
     * This constructor leaves valueClass unset, so getValueClass returns null for every parsed
     * value.
     */
    TypedValue(long timestamp, double weight) {
        this.timestamp = timestamp;
        this.weight = weight;
    }

    /** A value type of a view attribute: the class of its values (its type name is not sent). */
    TypedValue(String typeName, Class<T> valueClass) {
        // Timestamp and weight are zero because this form describes a type, not a recorded value.
        this(0L, 0.0);
        this.valueClass = valueClass;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private Class<T> valueClass;

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** A property's JSON for the dashboard, under the keys that ViewElement reads. */
    @SneakyThrows
    protected JSONObject toJson(String name) {
        // @SneakyThrows lets the checked JSONException from put propagate without a throws clause.
        return new JSONObject().put(ViewElement.strings[21], name);
    }

    @SneakyThrows
    public JSONObject toJson(String name, T value) {
        // Under org.json a null value removes the key, so the result then holds only the name.
        return toJson(name).put(ViewElement.strings[22], value);
    }

    private final long timestamp;
    @SuppressWarnings("unused") private final double weight;

    private static final String[] strings = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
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

    /** Reverses the XOR encoding of the string constants, cycling through a five-value key. */
    private static String decode(String encoded) {
        // The do-while would read chars[0] of an empty array without this early return.
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
