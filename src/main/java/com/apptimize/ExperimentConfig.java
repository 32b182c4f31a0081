/*
 * Parses one experiment config from JSON into a tree whose root is this object and whose children
 * are its phases, actions and variants. It then walks that tree once to fill the lookup
 * collections. The constructor reads each optional array in turn and keeps the raw JSON for
 * toJson. When the config carries no state, it falls back to the process-wide ExperimentState. It
 * ends with a depth-first walk using a CollectingVisitor that is given this config and its
 * ExperimentLoader. Afterwards, accessors only read the parsed lists or filter the collected ones
 * by type.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed experiment config: the root of the config tree (allocation phases, experiments and visual
 * variants), with its default rules, session attributes and the server's settings, indexed for lookups.
 */
class ExperimentConfig extends ServerMessage implements ConfigElement, SnapshotViewSource {
    /**
     * Code in this class never adds to these four collections or to parameters; they are
     * package-visible, and the CollectingVisitor created at the end of the constructor receives
     * this config.
     */
    final Map<Long, Event> experimentsById = new HashMap<>();
    final Collection<Object> listeners = new ArrayList<>();
    final Collection<Object> events = new ArrayList<>();
    final Collection<Object> children = new ArrayList<>();
    final ExperimentLoader parameters = new ExperimentLoader();

    private final JSONObject json;
    private final int type;
    private final long time;
    private final ExperimentState state;
    private final List<Phase> phases = new ArrayList<>();
    private final List<Action> actions = new ArrayList<>();
    private final List<Variant> variants = new ArrayList<>();
    private final List<ValueRule> rules;
    private final List<ValueRule> overrideRules;
    private final Map<String, Object> sessionAttributes = new HashMap<>();
    private final List<String> tags = new ArrayList<>();

    ExperimentConfig(JSONObject json, Environment environment) throws JSONException, ConfigException {
        this.json = json;
        // getInt throws JSONException when "type" is absent or cannot be read as an int, so it is
        // the one required key; every other key has a default.
        type = json.getInt("type");
        // A config without a time is stamped with the moment it was parsed.
        time = json.optLong("time", System.currentTimeMillis());
        JSONObject stateJson = json.optJSONObject("state");
        // Without its own "state", the config uses whatever ExperimentState.current() holds at
        // parse time.
        state = stateJson != null ? ExperimentState.fromJson(stateJson) : ExperimentState.current();
        JSONArray array = json.optJSONArray("phases");
        // The null test in the loop condition lets a missing key skip the loop, leaving the list
        // empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            phases.add(Phase.fromJson(array.getJSONObject(i), environment));
        }
        array = json.optJSONArray("actions");
        for (int i = 0; array != null && i < array.length(); i++) {
            actions.add(Action.fromJson(array.getJSONObject(i), environment));
        }
        array = json.optJSONArray("variants");
        for (int i = 0; array != null && i < array.length(); i++) {
            variants.add(Variant.fromJson(array.getJSONObject(i), environment));
        }
        rules = parseRules(json.optJSONArray("rules"), environment);
        overrideRules = parseRules(json.optJSONArray("overrideRules"), environment);
        JSONObject attributes = json.optJSONObject("sessionAttributes");
        if (attributes != null) {
            for (Iterator<String> keys = attributes.keys(); keys.hasNext();) {
                String key = keys.next();
                // Values are stored as org.json returned them, so nested values stay JSONObject or
                // JSONArray.
                sessionAttributes.put(key, attributes.get(key));
            }
        }
        array = json.optJSONArray("tags");
        for (int i = 0; array != null && i < array.length(); i++) {
            tags.add(array.getString(i));
        }
        // Runs last, so every list above is complete before the walk reads getChildren.
        index(this, new CollectingVisitor(this, parameters));
    }

    static ExperimentConfig parse(JSONObject json, ApptimizeContext context) throws ConfigException, JSONException {
        return Session.parse(json, context);
    }

    /**
     * A null array yields an empty list, and the result is unmodifiable, so the rules cannot
     * change after parsing.
     */
    static List<ValueRule> parseRules(JSONArray array, Environment environment) throws JSONException {
        List<ValueRule> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(ValueRule.fromJson(array.getJSONObject(i), environment));
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Pre-order depth-first: a node is visited before its children, and returning false from
     * accept skips its whole subtree.
     */
    private static void index(ConfigElement element, ConfigVisitor visitor) {
        if (element.accept(visitor)) {
            for (ConfigElement child : element.getChildren()) {
                index(child, visitor);
            }
        }
    }

    @Override
    public int getType() {
        return type;
    }

    long getTime() {
        return time;
    }

    ExperimentState getState() {
        return state;
    }

    @Override
    protected JSONObject toJson() {
        return json;
    }

    /** The ChildExperiments (visual changes) that the config's attributes carry. */
    @Override
    public List<ChildExperiment> getActions() {
        List<ChildExperiment> list = new ArrayList<>();
        // Builds a new list on each call, keeping only the ChildExperiment entries of children in
        // their stored order.
        for (Object child : children) {
            if (child instanceof ChildExperiment) {
                list.add((ChildExperiment) child);
            }
        }
        return list;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    Collection<Event> getListeners() {
        List<Event> list = new ArrayList<>();
        for (Object listener : listeners) {
            // Every element must be an Event; any other type makes this cast throw
            // ClassCastException.
            list.add((Event) listener);
        }
        return list;
    }

    Event getExperiment(long id) {
        return experimentsById.get(id);
    }

    Iterable<Action> getExperimentActions() {
        return actions;
    }

    Iterable<Variant> getVariants() {
        return variants;
    }

    /** The session attributes the config sets for targeting. */
    Map<String, Object> getNodes() {
        return sessionAttributes;
    }

    /** The config's entries that can be shown on the dashboard. */
    List<JsonArrayProvider> getItems() {
        // A fresh list on each call, filtered to the JsonArrayProvider entries.
        List<JsonArrayProvider> list = new ArrayList<>();
        for (Object event : events) {
            if (event instanceof JsonArrayProvider) {
                list.add((JsonArrayProvider) event);
            }
        }
        return list;
    }

    /** The config's default rules: all must match for its experiments to apply. */
    @Override
    public List<ValueRule> getIncludeRules() {
        return rules;
    }

    @Override
    public List<ValueRule> getOverrideRules() {
        return overrideRules;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // The order is phases, then actions, then variants, which is the order index visits them
        // in.
        List<ConfigElement> list = new ArrayList<ConfigElement>(phases);
        list.addAll(actions);
        list.addAll(variants);
        return list;
    }
}
