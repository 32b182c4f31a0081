package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An allocation phase: it places each user in one of BUCKETS buckets and holds the nodes whose ranges cover them. */
public class Phase implements ConfigElement {
    static final int BUCKETS = 1000;

    private final String seed;
    private final List<ActionNode> nodes;

    Phase(String seed, List<ActionNode> nodes) {
        this.seed = seed;
        this.nodes = Collections.unmodifiableList(new ArrayList<ActionNode>(nodes));
    }

    static Phase fromJson(JSONObject json, Environment environment) throws JSONException {
        final List<ActionNode> nodes = new ArrayList<ActionNode>();
        final JSONArray array = json.optJSONArray("nodes");
        for (int i = 0; array != null && i < array.length(); i++) {
            nodes.add(ActionNode.fromJson(array.getJSONObject(i), environment));
        }
        return new Phase(json.optString("seed"), nodes);
    }

    JSONObject toJson() throws JSONException {
        final JSONArray array = new JSONArray();
        for (ActionNode node : nodes) {
            array.put(node.toJson());
        }
        return new JSONObject().put("seed", seed).put("nodes", array);
    }

    /** The bucket, in [0, BUCKETS), of the user named by namespace and name in this phase; the same on every run. */
    Integer getScope(String namespace, String name) {
        final String key = seed + '\u0000' + namespace + '\u0000' + name;
        final long bits = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).getLeastSignificantBits();
        return (int) Math.floorMod(bits, (long) BUCKETS);
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        return new ArrayList<ConfigElement>(nodes);
    }
}
