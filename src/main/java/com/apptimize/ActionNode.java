/*
 * Holds one parsed configuration node: a range group, two rule groups, a list of test definitions,
 * a list of phases and optional experiment state. fromJson reads each part from one JSON object
 * and passes them to the private constructor. A missing array becomes empty rules or an empty
 * list, and a missing state object becomes null. The constructor also builds a fixed child list,
 * with the definitions before the phases. toJson writes the parts back and leaves out anything
 * empty or null, and visitors reach the node through accept and getChildren.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionNode implements SnapshotViewSource, ConfigElement, SessionEvent {

    private final RuleSet rules;
    private final PrimaryRules effects;
    private final SecondaryRules filters;
    private final List<TestDefinition> triggers;
    private final List<Phase> actions;
    private final ExperimentState metadata;
    private final List<ConfigElement> children;
    /**
     * Key table shared by fromJson and toJson. fromJson reads entries 1, 2, 0 and 3 for ranges,
     * definitions, phases and state, and toJson writes entries 7, 4, 6 and 5 for the same parts.
     */
    private static final String[] strings;
    
    static {
        // JSON keys, stored XOR-encoded
        final String[] encoded = { "", "", "", "", "", "", "", "" };
        // Each character is XORed with one of five keys chosen by its position modulo 5, so
        // positions 0 and 5 use 60, positions 1 and 6 use 24, and so on.
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            // The guard skips the do-while body for zero-length entries, which would otherwise
            // index chars[0] and throw.
            if (chars.length > 0)
            do {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 103;
                        break;
                    default:
                        key = 55;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
    
    /**
     * triggers and actions are stored as passed, without copying, so getTriggers and getActions
     * return the caller's own lists.
     */
    private ActionNode(final RuleSet rules, final PrimaryRules effects, final SecondaryRules filters, final List<TestDefinition> triggers, final List<Phase> actions, final ExperimentState metadata) {
        this.rules = rules;
        this.effects = effects;
        this.filters = filters;
        this.triggers = triggers;
        this.actions = actions;
        this.metadata = metadata;
        // The elements are copied into a new list here, so later changes to the trigger or action
        // lists do not show in getChildren. For example, two definitions and one phase give three
        // children with the phase last.
        final ArrayList list = new ArrayList();
        list.addAll(this.getTriggers());
        list.addAll(this.getActions());
        this.children = Collections.unmodifiableList((List<? extends ConfigElement>)list);
    }
    
    /**
     * Throws JSONException when an array element is not an object. rules starts as
     * RuleSet.empty(), so the node never holds a null RuleSet.
     */
    public static ActionNode fromJson(final JSONObject jsonObject, final Environment environment) throws JSONException {
        final boolean skip = Attribute.skip;
        RuleSet rules = RuleSet.empty();
        final JSONArray ruleArray = jsonObject.optJSONArray(ActionNode.strings[1]);
        if (ruleArray != null) {
            rules = RuleSet.fromJson(ruleArray);
        }
        // Both rule groups read their own arrays from this same top-level object, not from a
        // nested one.
        final PrimaryRules effects = PrimaryRules.fromJson(jsonObject, environment);
        final SecondaryRules filters = SecondaryRules.fromJson(jsonObject, environment);
        final ArrayList<TestDefinition> list = new ArrayList<TestDefinition>();
        final JSONArray triggerArray = jsonObject.optJSONArray(ActionNode.strings[2]);
        if (triggerArray != null) {
            int n = 0;
            // Reads indexes 0 to length-1 in order, so an empty array leaves the list empty.
            do {
                if (n == triggerArray.length()) {
                    break;
                }
                list.add(TestDefinition.fromJson(triggerArray.getJSONObject(n), environment));
                ++n;
            } while (!skip);
        }
        final ArrayList<Phase> actions = new ArrayList<Phase>();
        final JSONArray actionArray = jsonObject.optJSONArray(ActionNode.strings[0]);
        if (actionArray != null) {
            int n = 0;
            do {
                if (n == actionArray.length()) {
                    break;
                }
                actions.add(Phase.fromJson(actionArray.getJSONObject(n), environment));
                ++n;
            } while (!skip);
        }
        // Stays null when the key is missing or its value is not an object, and toJson then leaves
        // the state out.
        ExperimentState metadata = null;
        final JSONObject metadataJson = jsonObject.optJSONObject(ActionNode.strings[3]);
        if (metadataJson != null) {
            metadata = ExperimentState.fromJson(metadataJson);
        }
        return new ActionNode(rules, effects, filters, list, actions, metadata);
    }
    
    /**
     * Only non-empty parts are written, so a node with nothing set yields an empty object apart
     * from any entries the two rule groups add.
     */
    public JSONObject toJson() throws JSONException {
        final boolean skip = Attribute.skip;
        final JSONObject jsonObject = new JSONObject();
        // Whether ranges are written depends on the RuleSet's range list, not on the RuleSet
        // object itself.
        if (!this.rules.getRanges().isEmpty()) {
            final JSONArray ruleArray = this.rules.toJson();
            jsonObject.put(ActionNode.strings[7], ruleArray);
        }
        // The rule groups put their entries straight into this object rather than returning nested
        // objects.
        this.effects.toJson(jsonObject);
        this.filters.toJson(jsonObject);
        if (!this.triggers.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            for (final TestDefinition testDefinition : this.triggers) {
                jsonArray.put(testDefinition.toJson());
                if (skip) {
                    break;
                }
            }
            jsonObject.put(ActionNode.strings[4], jsonArray);
        }
        if (!this.actions.isEmpty()) {
            final JSONArray actionArray = new JSONArray();
            for (final Phase phase : this.actions) {
                actionArray.put(phase.toJson());
                if (skip) {
                    break;
                }
            }
            jsonObject.put(ActionNode.strings[6], actionArray);
        }
        if (this.metadata != null) {
            jsonObject.put(ActionNode.strings[5], this.metadata.toJson());
        }
        return jsonObject;
    }
    
    /**
     * Include rules are the first rule group's combined list, with its primary entries before its
     * secondary ones.
     */
    @Override
    public List<ValueRule> getIncludeRules() {
        return this.effects.getAll();
    }
    
    @Override
    public List<ValueRule> getOverrideRules() {
        return this.filters.getAll();
    }
    
    public RuleSet getRules() {
        return this.rules;
    }

    /**
     * Returns the same RuleSet as getRules, since both methods read the one field.
     */
    @Override
    public RuleSet getRangeGroup() {
        return this.rules;
    }
    
    public List<TestDefinition> getTriggers() {
        return this.triggers;
    }
    
    public List<Phase> getActions() {
        return this.actions;
    }
    
    public ExperimentState getMetadata() {
        return this.metadata;
    }
    
    /**
     * The visitor's overload for ActionNode runs, and its boolean is returned unchanged.
     */
    @Override
    public boolean accept(final ConfigVisitor configVisitor) {
        return configVisitor.visit(this);
    }
    
    /**
     * Returns the unmodifiable list built in the constructor, so adding to it throws
     * UnsupportedOperationException.
     */
    @Override
    public List<ConfigElement> getChildren() {
        return this.children;
    }
}
