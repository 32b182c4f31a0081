/*
 * Holds two ordered lists of value rules, plus a combined list with every rule of the first list
 * before those of the second. fromJson builds both lists from arrays in a JSON object and treats a
 * missing array as empty. toJson writes each non-empty list back into an object the caller
 * supplies. The constructor copies every list and wraps it unmodifiable, so an instance does not
 * change after creation. EMPTY is a shared instance with no rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class PrimaryRules
{
    private final List<ValueRule> primary;
    private final List<ValueRule> secondary;
    /**
     * Shared instance with no rules, created at the end of the static block once the key table is
     * set.
     */
    public static final PrimaryRules EMPTY;
    private final List<ValueRule> all;
    /**
     * fromJson reads entries 1 and 0, and toJson writes entries 2 and 3, so reading and writing
     * use separate keys.
     */
    private static final String[] keys;
    
    static {
        // JSON keys, stored XOR-encoded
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
                        key = 108;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 72;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        keys = decoded;
        EMPTY = new PrimaryRules(Collections.emptyList(), Collections.emptyList());
    }
    
    /**
     * Copies both inputs, so later changes to the caller's lists are not seen. The combined list
     * is built once here rather than on each getAll call.
     */
    private PrimaryRules(final List<ValueRule> primary, final List<ValueRule> secondary) {
        this.primary = Collections.unmodifiableList(new ArrayList<ValueRule>(primary));
        this.secondary = Collections.unmodifiableList(new ArrayList<ValueRule>(secondary));
        final ArrayList<ValueRule> all = new ArrayList<ValueRule>(this.primary);
        all.addAll(this.secondary);
        this.all = Collections.unmodifiableList(all);
    }
    
    /**
     * SneakyThrows lets a JSONException from getJSONObject or ValueRule.fromJson escape without a
     * throws clause, for example when an array element is a number rather than an object.
     */
    @SneakyThrows
    static PrimaryRules fromJson(final JSONObject jsonObject, final Environment environment) {
        final boolean skip = Attribute.skip;
        final ArrayList<ValueRule> primaryList = new ArrayList<ValueRule>();
        // The array under entry 1 becomes the primary list and the one under entry 0 the secondary
        // list; either one, if absent, yields an empty list.
        final JSONArray primaryArray = jsonObject.optJSONArray(PrimaryRules.keys[1]);
        if (primaryArray != null) {
            int n = 0;
            do {
                if (n == primaryArray.length()) {
                    break;
                }
                primaryList.add(ValueRule.fromJson(primaryArray.getJSONObject(n), environment));
                ++n;
            } while (!skip);
        }
        final ArrayList<ValueRule> secondaryList = new ArrayList<ValueRule>();
        final JSONArray secondaryArray = jsonObject.optJSONArray(PrimaryRules.keys[0]);
        if (secondaryArray != null) {
            int n = 0;
            do {
                if (n == secondaryArray.length()) {
                    break;
                }
                secondaryList.add(ValueRule.fromJson(secondaryArray.getJSONObject(n), environment));
                ++n;
            } while (!skip);
        }
        return new PrimaryRules(primaryList, secondaryList);
    }
    
    @SneakyThrows
    void toJson(final JSONObject jsonObject) {
        final boolean skip = Attribute.skip;
        if (!this.primary.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            for (final ValueRule valueRule : this.primary) {
                jsonArray.put(valueRule.toJson());
                if (skip) {
                    break;
                }
            }
            jsonObject.put(PrimaryRules.keys[2], jsonArray);
        }
        if (!this.secondary.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            for (final ValueRule valueRule : this.secondary) {
                jsonArray.put(valueRule.toJson());
                if (skip) {
                    break;
                }
            }
            jsonObject.put(PrimaryRules.keys[3], jsonArray);
        }
    }
    
    /**
     * Returns the precomputed list, so primary [a, b] and secondary [c] give [a, b, c].
     */
    List<ValueRule> getAll() {
        return this.all;
    }
}
