/*
 * A Rule whose value is the attribute converted to a set of strings, from either a JSON array or a
 * Java collection.
 */
package com.apptimize;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/** A named attribute that holds several values, read as a set of strings. */
class ListRule extends Rule {
    ListRule(String name) {
        super(name, 58);
    }

    @Override
    Object getValue(EvaluationContext context) {
        Object value = attribute(context);
        final Set<String> set = new HashSet<String>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                // optString with a null fallback keeps JSON null as a null entry. Duplicates
                // collapse, so ["a","a",1] gives {"a","1"}.
                set.add(((JSONArray) value).optString(i, null));
            }
            return set;
        }
        // Any other value, a missing attribute included, gives null rather than an empty set.
        if (!(value instanceof Collection)) {
            return null;
        }
        for (Object item : (Collection<?>) value) {
            set.add(item == null ? null : item.toString());
        }
        return set;
    }
}
