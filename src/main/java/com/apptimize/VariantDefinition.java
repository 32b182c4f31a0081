/*
 * Holds one variant of a test: its include and override rule sets, variant id, optional rollout
 * and group ids, rank, limit, name, test type, group and list of attribute actions. fromJson reads
 * all of these from a single JSON object, taking every key and default from the STRINGS table, and
 * toJson writes them back, leaving out optional values that are unset. The constructor stamps the
 * variant id onto every entry held by a VariantTaggedAttribute action and snapshots the actions as
 * this node's children for ConfigVisitor traversal. buildJsonArray and toJsonArray render the
 * include rules that match, or do not match, a given UserContext.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariantDefinition extends ApptimizeTestDefinition implements SnapshotViewSource, JsonArrayProvider {
    /**
     * Table of 23 strings, filled once by the static initializer, that supplies every JSON key and
     * default used here. Lookups use fixed indices, so changing which slot the initializer fills
     * changes which key or default a method reads.
     */
    private static final String[] STRINGS;
    private PrimaryRules primaryRules;
    private SecondaryRules secondaryRules;
    private final long variantId;
    private List<Attribute> actions;
    /**
     * Null when the JSON has no rollout id; fromJson also maps an explicit -1 to null.
     */
    private final Long rolloutId;
    /**
     * -1 when the JSON carries no limit, because fromJson reads it with optInt and a -1 fallback.
     */
    private final int limit;
    /**
     * -1 when the JSON carries no rank, for the same reason as limit.
     */
    private final int rank;
    private final String name;
    private final ApptimizeTestType testType;
    private final String group;
    /**
     * Null when absent or -1, the same rule as rolloutId.
     */
    private final Long groupId;
    /**
     * Copy of the actions list taken at the end of construction and wrapped unmodifiable. Adding
     * to the list returned by getActions later shows up in toJson but not here.
     */
    private final List<ConfigElement> children;

    // Decodes the obfuscated string table.
    static {
        // One slot per table entry. The loop below fills slots 0 to 22 in order, driven by the
        // step and slot variables.
        String[] strings = new String[23];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int step = -1;
        // Each pass of this labeled loop handles one encoded string. It XORs the string's
        // characters in place, interns the result and stores it in target[slot], then sets up the
        // next slot and step and restarts.
        decoding: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // State 0 decodes a character and state 1 checks whether the string is finished.
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            // An empty string must go straight to the completion check, since state 0 would read
            // chars[0] and throw.
            if (length == 0) state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key cycles with period 5 over the character position. For example,
                        // position 7 gives 7 % 5 = 2 and takes the case 2 constant.
                        switch (position % 5) {
                            case 0:
                                key = 7;
                                break;
                            case 1:
                                key = 86;
                                break;
                            case 2:
                                key = 45;
                                break;
                            case 3:
                                key = 34;
                                break;
                            default:
                                key = 28;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        // With a nonzero length the inner loop decodes one character per visit,
                        // then returns to the state loop, which re-checks limit <= position before
                        // decoding the next one.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                // Position has reached the string length, so every character has been decoded and
                // the result can be stored.
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    // current is the step this pass began with. The first pass begins at -1 and
                    // hits the default case, which fills slot 0 and moves on to slot 1 and step 0.
                    // Case 20 prepares slot 22, and case 21 stores into it and leaves the loop, so
                    // all 23 slots are filled exactly once.
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = strings;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue decoding;
                        case 1:
                            target[slot] = value;
                            target = strings;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue decoding;
                        case 2:
                            target[slot] = value;
                            target = strings;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue decoding;
                        case 3:
                            target[slot] = value;
                            target = strings;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue decoding;
                        case 4:
                            target[slot] = value;
                            target = strings;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue decoding;
                        case 5:
                            target[slot] = value;
                            target = strings;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue decoding;
                        case 6:
                            target[slot] = value;
                            target = strings;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue decoding;
                        case 7:
                            target[slot] = value;
                            target = strings;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue decoding;
                        case 8:
                            target[slot] = value;
                            target = strings;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            continue decoding;
                        case 9:
                            target[slot] = value;
                            target = strings;
                            slot = 11;
                            encoded = "";
                            step = 10;
                            continue decoding;
                        case 10:
                            target[slot] = value;
                            target = strings;
                            slot = 12;
                            encoded = "";
                            step = 11;
                            continue decoding;
                        case 11:
                            target[slot] = value;
                            target = strings;
                            slot = 13;
                            encoded = "";
                            step = 12;
                            continue decoding;
                        case 12:
                            target[slot] = value;
                            target = strings;
                            slot = 14;
                            encoded = "";
                            step = 13;
                            continue decoding;
                        case 13:
                            target[slot] = value;
                            target = strings;
                            slot = 15;
                            encoded = "";
                            step = 14;
                            continue decoding;
                        case 14:
                            target[slot] = value;
                            target = strings;
                            slot = 16;
                            encoded = "";
                            step = 15;
                            continue decoding;
                        case 15:
                            target[slot] = value;
                            target = strings;
                            slot = 17;
                            encoded = "";
                            step = 16;
                            continue decoding;
                        case 16:
                            target[slot] = value;
                            target = strings;
                            slot = 18;
                            encoded = "";
                            step = 17;
                            continue decoding;
                        case 17:
                            target[slot] = value;
                            target = strings;
                            slot = 19;
                            encoded = "";
                            step = 18;
                            continue decoding;
                        case 18:
                            target[slot] = value;
                            target = strings;
                            slot = 20;
                            encoded = "";
                            step = 19;
                            continue decoding;
                        case 19:
                            target[slot] = value;
                            target = strings;
                            slot = 21;
                            encoded = "";
                            step = 20;
                            continue decoding;
                        case 20:
                            target[slot] = value;
                            target = strings;
                            slot = 22;
                            encoded = "";
                            step = 21;
                            continue decoding;
                        case 21:
                            target[slot] = value;
                            break decoding;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue decoding;
                    }
                }
                state = 0;
            }
        }
        // Published only after the labeled loop has ended, once every slot holds its value.
        STRINGS = strings;
    }
    
    /**
     * The variant id is required: getLong throws JSONException when that key is missing. Rank and
     * limit fall back to -1. The include and override rules are parsed from this same object, not
     * from a nested one. Actions come from two arrays, first STRINGS[0] and then STRINGS[8], and
     * the list keeps that order. A non-object element in either array makes the parse throw.
     */
    public static VariantDefinition fromJson(final JSONObject jsonObject, final Environment environment) throws JSONException {
        final boolean flag = Attribute.skip;
        final PrimaryRules primaryRules = PrimaryRules.fromJson(jsonObject, environment);
        final SecondaryRules secondaryRules = SecondaryRules.fromJson(jsonObject, environment);
        final long variantId = jsonObject.getLong(STRINGS[5]);
        final int rank = jsonObject.optInt(STRINGS[4], -1);
        final int limit = jsonObject.optInt(STRINGS[3], -1);
        // optLong gives -1 for a missing key, so "absent" and an explicit -1 both end up as null.
        Long rolloutId = jsonObject.optLong(STRINGS[2], -1L);
        if (rolloutId == -1L) {
            rolloutId = null;
        }
        String name;
        // A missing or empty name is replaced by the STRINGS[9] default, so the stored name is
        // never null or empty after parsing.
        if ((name = jsonObject.optString(STRINGS[7])) == null || "".equals(name)) {
            name = STRINGS[9];
        }
        final ApptimizeTestType testType = ApptimizeTestType.ParseName(jsonObject.optString(STRINGS[11]));
        String group;
        // Same rule for the group: a missing or empty value gets the STRINGS[1] default.
        if ((group = jsonObject.optString(STRINGS[6])) == null || "".equals(group)) {
            group = STRINGS[1];
        }
        final ArrayList<Attribute> list = new ArrayList<Attribute>();
        addAttributes(list, jsonObject, STRINGS[0], environment);
        addAttributes(list, jsonObject, STRINGS[8], environment);
        Long groupId = jsonObject.optLong(STRINGS[10], -1L);
        if (groupId == -1L) {
            groupId = null;
        }
        final VariantDefinition result = new VariantDefinition(primaryRules, secondaryRules, variantId, rolloutId, name, testType, group, list, groupId, rank, limit);
        if (ParseGuard.count != 0) {
            Attribute.skip = !flag;
        }
        return result;
    }
    
    /**
     * Appends one Attribute per object in the array under key, in array order. A missing key, or a
     * value that is not an array, adds nothing. The shared list is mutated, so calling this twice
     * concatenates both arrays.
     */
    private static void addAttributes(final List<Attribute> list, final JSONObject jsonObject, final String key, final Environment environment) throws JSONException {
        final boolean flag = Attribute.skip;
        final JSONArray array = jsonObject.optJSONArray(key);
        if (array != null) {
            int index = 0;
            do {
                // The exit is checked before each read, so an empty array adds nothing.
                if (index == array.length()) {
                    return;
                }
                list.add(Attribute.fromJson(array.getJSONObject(index), environment));
                index++;
            } while (!flag);
        }
    }
    
    /**
     * The actions list is stored as given, not copied, so the caller's list and getActions are the
     * same object.
     */
    public VariantDefinition(final PrimaryRules primaryRules, final SecondaryRules secondaryRules, final long variantId, final Long rolloutId, final String name, final ApptimizeTestType testType, final String group, final List<Attribute> actions, final Long groupId, final int rank, final int limit) {
        final boolean flag = Attribute.skip;
        this.primaryRules = primaryRules;
        this.secondaryRules = secondaryRules;
        this.variantId = variantId;
        this.rolloutId = rolloutId;
        this.name = name;
        this.testType = testType;
        this.group = group;
        this.actions = actions;
        this.groupId = groupId;
        this.rank = rank;
        this.limit = limit;
        // Every entry of each VariantTaggedAttribute action is told this variant's id, so each
        // entry knows which variant holds it. Other action types are left untouched.
        for (final Attribute action : actions) {
            if (action instanceof VariantTaggedAttribute) {
                final Iterator<?> iterator = ((VariantTaggedAttribute) action).getEntries().items.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    ((VariantTaggedEntry) iterator.next()).setVariantId(variantId);
                } while (!flag);
            }
            if (flag) {
                break;
            }
        }
        // Taken after the stamping loop, so the children seen through getChildren already carry
        // their variant id.
        this.children = Collections.unmodifiableList(new ArrayList<>(this.getActions()));
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
        final boolean flag = Attribute.skip;
        final JSONObject jsonObject = new JSONObject();
        this.primaryRules.toJson(jsonObject);
        this.secondaryRules.toJson(jsonObject);
        jsonObject.put(STRINGS[13], this.variantId);
        jsonObject.put(STRINGS[17], this.rank);
        jsonObject.put(STRINGS[22], this.limit);
        if (this.rolloutId != null) {
            jsonObject.put(STRINGS[21], this.rolloutId);
        }
        // name and group are compared with equals, so both must be non-null. fromJson guarantees
        // this, but a direct constructor call does not.
        if (!this.name.equals(STRINGS[20])) {
            jsonObject.put(STRINGS[19], this.name);
        }
        if (this.testType != null && this.testType.getTypeName() != null) {
            jsonObject.put(STRINGS[15], this.testType.getTypeName());
        }
        if (!this.group.equals(STRINGS[14])) {
            jsonObject.put(STRINGS[18], this.group);
        }
        // An empty action list writes no array at all, rather than an empty one.
        if (!this.actions.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            // Each action serializes itself, and the array keeps list order, so a round trip
            // through fromJson preserves the action order.
            for (final Attribute action : this.actions) {
                jsonArray.put(action.toJson());
                if (flag) {
                    break;
                }
            }
            jsonObject.put(STRINGS[12], jsonArray);
        }
        if (this.groupId != null) {
            jsonObject.put(STRINGS[16], this.groupId);
        }
        return jsonObject;
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    /**
     * Null when there is no rollout. getRolloutId gives the same value as a string.
     */
    public Long getNumericRolloutId() {
        return this.rolloutId;
    }
    
    public ApptimizeTestType getTestType() {
        return this.testType;
    }
    
    @Override
    public List<Attribute> getActions() {
        return this.actions;
    }
    
    @Override
    public List<ValueRule> getIncludeRules() {
        return this.primaryRules.getAll();
    }
    
    @Override
    public List<ValueRule> getOverrideRules() {
        return this.secondaryRules.getAll();
    }
    
    @Override
    public long getVariantId() {
        return this.variantId;
    }
    
    public int getRank() {
        return this.rank;
    }
    
    public int getLimit() {
        return this.limit;
    }
    
    @Override
    public String getGroup() {
        return this.group;
    }
    
    public Long getGroupId() {
        return this.groupId;
    }
    
    @Override
    public JSONArray buildJsonArray(final UserContext context) {
        return ValueRule.toJsonArrayFor(ValueRule.matching(this.getIncludeRules(), context), context);
    }
    
    @Override
    public JSONArray toJsonArray(final UserContext context) {
        return ValueRule.toJsonArrayFor(ValueRule.nonMatching(this.getIncludeRules(), context), context);
    }
    
    @Override
    public boolean accept(final ConfigVisitor visitor) {
        return visitor.visit(this);
    }
    
    @Override
    public List<ConfigElement> getChildren() {
        return this.children;
    }

    @Override
    public String getRolloutId() {
        return rolloutId == null ? null : rolloutId.toString();
    }
}
