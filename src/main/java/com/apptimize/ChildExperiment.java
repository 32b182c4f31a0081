/*
 * Wraps one experiment's JSON object and turns a list of them into Commands. The object is held as
 * given and never copied, so toJson hands back the same instance, and a caller's edits to it show
 * up in equality and in later commands.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** A visual experiment that a variant carries: its commands, kept as the JSON they came in. */
class ChildExperiment {
    private final JSONObject json;

    ChildExperiment(JSONObject json) {
        this.json = json;
    }

    static ChildExperiment fromJson(JSONObject json) {
        return new ChildExperiment(json);
    }

    JSONObject toJson() {
        return json;
    }

    /** Adds this experiment to the JSON of the attribute that carries it. */
    void addFields(JSONObject attribute) {
        try {
            // put stores a reference, so the attribute shares this experiment's JSON; a
            // JSONException becomes an unchecked IllegalStateException.
            attribute.put("experiment", json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Command> collectCommands(List<ChildExperiment> list) {
        List<Command> commands = new ArrayList<>();
        for (ChildExperiment child : list) {
            // One Command per child, in list order; an empty list gives an empty result.
            commands.add(Command.fromJson(child.json));
        }
        return commands;
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares the serialized text, and hashCode hashes that same text, so the two
        // stay consistent.
        return other instanceof ChildExperiment && json.toString().equals(((ChildExperiment) other).json.toString());
    }

    @Override
    public int hashCode() {
        return json.toString().hashCode();
    }
}
