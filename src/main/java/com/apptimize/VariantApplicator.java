/*
 * A config visitor that, for each event it accepts, enrolls the variant id and records the result,
 * a first-seen timestamp, the named values and the child experiments into caller-owned
 * collections. Nothing is returned; callers read those collections after the traversal.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies each variant the Flag selects, one per experiment: enrolls the user (its id), takes its values
 * and visual experiments, and records it in the processed results (earlier results keep their entry).
 */
class VariantApplicator extends DefaultVisitor {
    private final Map<Long, VariantInfo> previous;
    private final Map<Long, VariantInfo> results;
    private final Set<Long> enrolledIds;
    private final Map<String, NamedAttribute> values;
    private final Map<String, Long> timestamps;
    private final List<ChildExperiment> experiments;
    final Environment environment;
    /**
     * Assigned by the caller; visit reads both, so they must be set before visiting.
     */
    LowerPriorityRule next;
    Flag flagRule;

    VariantApplicator(Map<Long, VariantInfo> previous, Map<Long, VariantInfo> results, Set<Long> enrolledIds, Map<String, NamedAttribute> values,
                      Map<String, Long> timestamps, List<ChildExperiment> experiments, Environment environment) {
        this.previous = previous;
        this.results = results;
        this.enrolledIds = enrolledIds;
        this.values = values;
        this.timestamps = timestamps;
        this.experiments = experiments;
        this.environment = environment;
    }

    @Override
    public boolean visit(Event event) {
        // Skips the event when the flag is off or next already holds a value. Returning true keeps
        // the traversal going either way.
        if (!flagRule.getValue() || next.getValue()) {
            return true;
        }
        // next is given the event's name before the event is enrolled.
        next.take(event.getName());
        long id = event.getVariantId();
        enrolledIds.add(id);
        VariantInfo info = previous.get(id);
        // An earlier result for this id is reused as it is, so a repeat run keeps the original
        // entry.
        results.put(id, info != null ? info : new VariantInfo(id, event.getName(), event.getGroup()));
        if (!timestamps.containsKey(event.getName())) {
            // Only the first application of each name gets a timestamp.
            timestamps.put(event.getName(), FileUtils.currentTime());
        }
        if (event instanceof ApptimizeTestDefinition) {
            for (Attribute attribute : ((ApptimizeTestDefinition) event).getActions()) {
                if (attribute instanceof NamedAttribute) {
                    // Keyed by attribute key, so a later action with the same key replaces an
                    // earlier one.
                    values.put(((NamedAttribute) attribute).getKey(), (NamedAttribute) attribute);
                }
                attribute.collectChildren(experiments);
            }
        }
        return true;
    }
}
