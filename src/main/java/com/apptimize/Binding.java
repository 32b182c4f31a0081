/*
 * An immutable step of a targeting path. serialize writes each step as a four-element array
 * [label, className, ownerName, position], using JSON null for absent values, and parse reads the
 * same layout back. equals and hashCode cover all four fields, so equal steps can act as one map
 * key, as BindingCache relies on.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One step of a view's targeting path: a label, the class, the owner class and a position. */
final class Binding {
    final String label;
    final String className;
    final String ownerName;
    /**
     * A boxed Integer, so null means no position.
     */
    final Integer position;

    Binding(String label, String className, String ownerName, Integer position) {
        this.label = label;
        this.className = className;
        this.ownerName = ownerName;
        this.position = position;
    }

    static JSONArray serialize(List<Binding> path) {
        JSONArray json = new JSONArray();
        for (Binding b : path) {
            // A step ("home", "android.widget.Button", null, 2) becomes
            // ["home","android.widget.Button",null,2].
            json.put(new JSONArray().put(b.label == null ? JSONObject.NULL : b.label).put(b.className).put(b.ownerName == null ? JSONObject.NULL : b.ownerName)
                    .put(b.position == null ? JSONObject.NULL : b.position));
        }
        return json;
    }

    static List<Binding> parse(JSONArray json) throws JSONException {
        List<Binding> path = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONArray step = json.getJSONArray(i);
            // The index order must match serialize; a step array with fewer than four elements
            // makes the lookup throw JSONException.
            path.add(new Binding(step.isNull(0) ? null : step.getString(0), step.getString(1), step.isNull(2) ? null : step.getString(2),
                    step.isNull(3) ? null : step.getInt(3)));
        }
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Binding)) return false;
        Binding b = (Binding) o;
        // className is compared with equals directly, so it must not be null on this side; the
        // other three may be null.
        return Objects.equals(label, b.label) && className.equals(b.className)
                && Objects.equals(ownerName, b.ownerName) && Objects.equals(position, b.position);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, className, ownerName, position);
    }
}
