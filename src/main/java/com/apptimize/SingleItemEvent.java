/*
 * Wraps exactly one ChildExperiment as an Attribute. Serialization delegates field writing to the
 * wrapped experiment, and child collection contributes only that one experiment.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class SingleItemEvent extends Attribute {

    private final ChildExperiment event;

    public SingleItemEvent(ChildExperiment event, PrimaryRules primaryRules, SecondaryRules secondaryRules) {
        super(primaryRules, secondaryRules);
        this.event = event;
    }

    public ChildExperiment getEvent() {
        return event;
    }

    @Override
    protected void addFields(JSONObject json) {
        this.event.addFields(json);
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public void collectChildren(List<ChildExperiment> target) {
        // Appends without clearing, so the caller's list accumulates children across calls.
        target.add(event);
    }

    private static final String typeName = "";

}
