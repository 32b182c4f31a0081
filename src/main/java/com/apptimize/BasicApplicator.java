/*
 * A visitor that never goes into phases or variants. For each attribute it reaches, it stores
 * named values by key, collects child experiments and records a first-seen time per action name.
 * filter and rules must be set before the walk starts, because visit(Attribute) reads both of them
 * without a null check.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/** Takes the default values (baseline or winner) of each experiment whose rules do not exclude the user. */
class BasicApplicator extends DefaultVisitor {
    private final Map<String, NamedAttribute> values;
    private final Map<String, Long> timestamps;
    private final List<ChildExperiment> experiments;
    final Environment environment;
    PassThroughFilter filter;
    RuleEvaluator rules;

    BasicApplicator(Map<String, NamedAttribute> values, Map<String, Long> timestamps, List<ChildExperiment> experiments, Environment environment) {
        this.values = values;
        this.timestamps = timestamps;
        this.experiments = experiments;
        this.environment = environment;
    }

    @Override
    public boolean visit(Phase phase) {
        // Returning false keeps the walk out of phases and variants, so attributes under them
        // never reach this visitor.
        return false;
    }

    @Override
    public boolean visit(Variant variant) {
        return false;
    }

    @Override
    public boolean visit(Attribute attribute) {
        Action action = filter.getValue();
        // Nothing is taken when the filter has no current action or the evaluator reports enabled.
        if (action == null || rules.isEnabled()) {
            return false;
        }
        if (attribute instanceof NamedAttribute) {
            // A later attribute with the same key replaces the earlier one in the map.
            values.put(((NamedAttribute) attribute).getKey(), (NamedAttribute) attribute);
        }
        attribute.collectChildren(experiments);
        // Only the first time per action name is kept; for two attributes of action "A", the
        // second leaves the first one's timestamp in place.
        if (!timestamps.containsKey(action.getName())) {
            timestamps.put(action.getName(), FileUtils.currentTime());
        }
        return false;
    }
}
