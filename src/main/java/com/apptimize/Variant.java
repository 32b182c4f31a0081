/*
 * A leaf of the config tree, built from JSON and visited through accept. Parsing reads a required
 * id, a required experiment object and two optional rule arrays, which ExperimentConfig turns into
 * ValueRule lists.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** A variant that shows a visual experiment when a force rule, or all its targeting rules, match. */
class Variant implements ConfigElement {
    private final long id;
    private final List<ValueRule> forceRules;
    private final List<ValueRule> targetingRules;
    private final ChildExperiment experiment;

    Variant(long id, List<ValueRule> forceRules, List<ValueRule> targetingRules, ChildExperiment experiment) {
        this.id = id;
        this.forceRules = forceRules;
        this.targetingRules = targetingRules;
        this.experiment = experiment;
    }

    static Variant fromJson(JSONObject json, Environment environment) throws JSONException {
        // getLong and getJSONObject throw JSONException when id or experiment is missing. An
        // absent rule array reaches parseRules as null.
        return new Variant(json.getLong("id"), ExperimentConfig.parseRules(json.optJSONArray("forceRules"), environment),
                ExperimentConfig.parseRules(json.optJSONArray("targetingRules"), environment), ChildExperiment.fromJson(json.getJSONObject("experiment")));
    }

    long getId() {
        return id;
    }

    List<ValueRule> getForceRules() {
        return forceRules;
    }

    List<ValueRule> getTargetingRules() {
        return targetingRules;
    }

    ChildExperiment getExperiment() {
        return experiment;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        // The visitor's answer is returned unchanged, so the visitor decides whether traversal
        // continues.
        return visitor.visit(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // An empty list, so traversal goes no deeper than this node.
        return Collections.emptyList();
    }
}
