/*
 * Holds one named config element with its attributes. It is read from JSON and written back to it.
 * Its attributes are its children, so a ConfigVisitor walk reaches them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An experiment of the config: its name and the attributes (baseline or winner values) it applies by default. */
public class Action implements ConfigElement {
    private final String name;
    private final List<Attribute> attributes;

    Action(String name, List<Attribute> attributes) {
        this.name = name;
        // Copies the list and wraps the copy read-only, so later changes to the caller's list
        // don't reach this action and callers of getAttributes can't modify it.
        this.attributes = Collections.unmodifiableList(new ArrayList<Attribute>(attributes));
    }

    static Action fromJson(JSONObject json, Environment environment) throws JSONException {
        final List<Attribute> attributes = new ArrayList<Attribute>();
        final JSONArray array = json.optJSONArray("attributes");
        // A missing "attributes" key, or one that is not an array, yields an action with no
        // attributes; getString throws JSONException when "name" is absent.
        for (int i = 0; array != null && i < array.length(); i++) {
            attributes.add(Attribute.fromJson(array.getJSONObject(i), environment));
        }
        return new Action(json.getString("name"), attributes);
    }

    JSONObject toJson() throws JSONException {
        final JSONArray array = new JSONArray();
        for (Attribute attribute : attributes) {
            array.put(attribute.toJson());
        }
        return new JSONObject().put("name", name).put("attributes", array);
    }

    public String getName() {
        return name;
    }

    public Iterable<Attribute> getAttributes() {
        return attributes;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // Returns a fresh mutable copy on each call, so a walker that changes the returned list
        // leaves the attributes untouched.
        return new ArrayList<ConfigElement>(attributes);
    }
}
