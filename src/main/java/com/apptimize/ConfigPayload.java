/*
 * Holds a fixed set of variants, both keyed by variant id and as an ordered list, plus a version
 * number, and converts it to and from JSON. fromJson builds the map, then the list, then reads the
 * version, with key names taken from a string table filled at class load. parse and toJsonString
 * turn a JSONException into null, while fromJson and toJson let it propagate.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPayload {
    private static final String TAG = ConfigPayload.class.getSimpleName();


    private final Map<Long, VariantInfo> variantsById;
    private final List<VariantInfo> variants;
    private final long version;

    /**
     * Empty payload: no variants and version 1.
     */
    ConfigPayload() {
        this.variantsById = Collections.unmodifiableMap(new HashMap<Long, VariantInfo>());
        this.variants = Collections.unmodifiableList(new ArrayList<VariantInfo>());
        version = 1;

    }
    private static final String[] keys;

    /**
     * Both collections are copied before being wrapped, so later changes to the caller's map or
     * list do not reach this payload, and the getters return read-only views.
     */
    ConfigPayload(Map<Long, VariantInfo> variantsById, List<VariantInfo> variants, long version) {

        this.variantsById = Collections.unmodifiableMap(new HashMap<Long, VariantInfo>(variantsById));
        this.variants = Collections.unmodifiableList(new ArrayList<VariantInfo>(variants));

        this.version = version;
    }

    public Map<Long, VariantInfo> getVariantsById() {
        return variantsById;
    }

    public static ConfigPayload fromJson(JSONObject jsonObject, ApptimizeContext context) throws JSONException {
        final Map<Long, VariantInfo> variantsById = parseVariantsById(jsonObject, context);
        final List<VariantInfo> variants = parseVariants(jsonObject, context);
        long version = jsonObject.getLong(keys[8]);
        return new ConfigPayload(variantsById, variants, version);
    }

    /**
     * Each key of the nested object must parse as a long and must equal the id in the parsed
     * variant's metadata, or the whole parse fails with a JSONException; for example key "42" is
     * accepted only when metadata.getId() equals 42L.
     */
    private static Map<Long, VariantInfo> parseVariantsById(JSONObject jsonObject, ApptimizeContext context) throws JSONException {
        final Map<Long, VariantInfo> variantsById = new HashMap<Long, VariantInfo>();
        final JSONObject variantsByIdJson = jsonObject.getJSONObject(keys[5]);
        for (Iterator variantIdKeys = variantsByIdJson.keys(); variantIdKeys.hasNext();) {
            String variantKey = (String) variantIdKeys.next();
            Long variantId;
            try {
                variantId = Long.parseLong(variantKey);
            } catch (NumberFormatException e) {
                throw new JSONException(keys[6] + variantKey);
            }
            final JSONObject variantJson = variantsByIdJson.getJSONObject(variantKey);
            final VariantInfo variant = VariantInfo.fromJson(variantJson, context);
            if (!variantId.equals(variant.metadata.getId())) {
                throw new JSONException(keys[7]);
            }
            variantsById.put(Long.parseLong(variantKey), variant);
        }
        return variantsById;
    }

    /**
     * Entries keep array order. An entry that VariantInfo.fromJson rejects is logged and retried
     * through VariantJsonParser and VariantInfoConverter; only a null from that retry drops the
     * entry, and a JSONException from the retry's own getJSONObject still aborts the whole parse.
     */
    private static List<VariantInfo> parseVariants(JSONObject jsonObject, ApptimizeContext context) throws JSONException {
        final List<VariantInfo> variants = new ArrayList<VariantInfo>();
        final JSONArray variantsJson = jsonObject.getJSONArray(keys[4]);
        for (int i = 0; i < variantsJson.length(); ++i) {
            VariantInfo variant = null;
            try {
                variant = VariantInfo.fromJson(variantsJson.getJSONObject(i), context);
            } catch (JSONException ex) {
                LogHelper.logDebug(TAG, keys[3]);
            }
            if (variant == null) {
                variant = VariantInfoConverter.convert(VariantJsonParser.parse(variantsJson.getJSONObject(i)));
            }
            if (variant != null) {
                variants.add(variant);
            }
        }
        return variants;
    }

    /**
     * Static and synchronized, so it runs under the class lock; a null payload or a JSONException
     * yields null rather than an exception.
     */
    public synchronized static String toJsonString(ConfigPayload payload) {
        if (payload == null) {
            return null;
        }
        try {
            return payload.toJson().toString();
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * A JSONException from the text or from any field read during parsing makes this return null,
     * so callers check for null instead of catching.
     */
    public synchronized static ConfigPayload parse(String asJson, ApptimizeContext context) {
        try {
            final JSONObject jsonObject = new JSONObject(asJson);
            return ConfigPayload.fromJson(jsonObject, context);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds a new object on each call from the map, the list and the version, in that order; a
     * variant whose toJson throws aborts the whole conversion.
     */
    public synchronized JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(keys[0], variantsByIdToJson());
        jsonObject.put(keys[1], variantsToJson());
        jsonObject.put(keys[2], version);
        return jsonObject;
    }

    private synchronized JSONObject variantsByIdToJson() throws JSONException {
        final JSONObject variantsByIdJson = new JSONObject();
        for (Map.Entry<Long, VariantInfo> e : variantsById.entrySet()) {
            variantsByIdJson.put(String.valueOf(e.getKey()), e.getValue().toJson());
        }
        return variantsByIdJson;
    }

    private synchronized JSONArray variantsToJson() throws JSONException {
        final JSONArray variantsJson = new JSONArray();
        for (VariantInfo variant : variants) {
            variantsJson.put(variant.toJson());
        }
        return variantsJson;
    }

    public List<VariantInfo> getVariants() {
        return variants;
    }

    public long getVersion() {
        return version;
    }


    // decodes the XOR-obfuscated string constants, in order
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[9];
        // The character at position i is XORed with the mask picked by i mod 5, so the five masks
        // repeat every five characters; the result is interned and stored at the same index.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // The do-while body would index an empty array, so a zero-length entry skips it.
            if (chars.length > 0)
            do {
                int mask;
                switch (index % 5) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ mask);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        keys = decoded;
    }
}
