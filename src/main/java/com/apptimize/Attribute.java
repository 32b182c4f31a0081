/*
 * A config node with two rule sets: primary rules give the include rules and secondary rules give
 * the override rules. fromJson parses both sets and then builds either a SingleItemEvent wrapping
 * a child experiment or a NamedAttribute. toJson writes the type, both rule sets and the subclass
 * fields into one object. getChildren is always empty, so visitors stop here, and child
 * experiments reach callers only through collectChildren.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A child of an experiment or variant that the config applies when its rules match: a value, or a change. */
public abstract class Attribute implements ConfigElement, SnapshotViewSource {
    static boolean skip;

    private final PrimaryRules primaryRules;
    private final SecondaryRules secondaryRules;

    protected Attribute(PrimaryRules primaryRules, SecondaryRules secondaryRules) {
        this.primaryRules = primaryRules;
        this.secondaryRules = secondaryRules;
    }

    public abstract String getTypeName();

    protected abstract void addFields(JSONObject json) throws JSONException;

    /** Adds the child experiments (visual changes) that this attribute carries. */
    public void collectChildren(List<ChildExperiment> target) {
    }

    void addTo(Collection<Object> children) {
        // Subclasses fill a typed list first, which is then copied into the untyped collection;
        // the base class adds nothing.
        final List<ChildExperiment> list = new ArrayList<ChildExperiment>();
        collectChildren(list);
        children.addAll(list);
    }

    /** A value attribute, or an attribute that carries a child experiment. */
    static Attribute fromJson(JSONObject json, Environment environment) throws JSONException {
        // Both rule sets are parsed before the branch, so either kind of attribute gets them. An
        // object with an "experiment" key becomes a SingleItemEvent; any other object is handled
        // by NamedAttribute.
        final PrimaryRules primary = PrimaryRules.fromJson(json, environment);
        final SecondaryRules secondary = SecondaryRules.fromJson(json, environment);
        final JSONObject child = json.optJSONObject("experiment");
        if (child != null) {
            return new SingleItemEvent(ChildExperiment.fromJson(child), primary, secondary);
        }
        return NamedAttribute.fromJson(json, primary, secondary);
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        // The type goes in first and the subclass fields last; a subclass key with the same name
        // as an earlier one replaces it, since JSONObject.put overwrites.
        json.put("type", getTypeName());
        primaryRules.toJson(json);
        secondaryRules.toJson(json);
        addFields(json);
        return json;
    }

    @Override
    public List<ValueRule> getIncludeRules() {
        return primaryRules.getAll();
    }

    @Override
    public List<ValueRule> getOverrideRules() {
        return secondaryRules.getAll();
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        // The visitor's answer says whether to go deeper, but with no children there is nothing
        // below.
        return visitor.visit(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        return Collections.emptyList();
    }
}
