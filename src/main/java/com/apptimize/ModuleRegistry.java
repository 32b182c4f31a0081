/*
 * Holds the view attributes that installers add and finds them by name and view type.
 * registerMethod attaches a setter to an attribute and hooks it with a ViewMethodHandler built
 * from the factory, so register must come first.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The editable view properties that the installers register, and the setter hooks that keep them. */
class ModuleRegistry {
    private static final String TAG = ModuleRegistry.class.getSimpleName();
    private final List<ViewAttribute<?, ?, ?>> attributes = new ArrayList<>();
    private ViewWrapperFactory factory;

    void register(ViewWrapperFactory factory) {
        this.factory = factory;
    }

    ViewAttribute<?, ?, ?> add(ViewAttribute<?, ?, ?> attribute) {
        attributes.add(attribute);
        return attribute;
    }

    void registerMethod(ViewAttribute<?, View, ?> attribute, Method method) {
        attribute.addMethod(method);
        // The handler captures the factory current at this call; a factory set later does not
        // reach it.
        FeatureFlags.registerHookIfAbsent(method, new ViewMethodHandler(factory, attribute, method));
    }

    ViewAttribute<?, ?, ?> getProperty(View view, String name) {
        for (ViewAttribute<?, ?, ?> a : attributes) {
            // The first attribute, in insertion order, whose name matches and whose mapper type
            // the view is an instance of wins. If none matches, null is returned.
            if (a.getName().equals(name) && a.getMapper().getType().isInstance(view)) return a;
        }
        return null;
    }

    JSONArray getProperties(View view) {
        JSONArray json = new JSONArray();
        for (ViewAttribute<?, ?, ?> a : attributes) {
            if (!a.getMapper().getType().isInstance(view)) continue;
            try {
                JSONObject value = a.readJson(view);
                if (value != null) json.put(value);
            } catch (JSONException | RuntimeException e) {
                LogHelper.logWarningWithThrowable(TAG, a.getName(), e);
            }
        }
        return json;
    }
}
