/*
 * Reads the property's current value from the view and records it in the element's overrides map
 * under its attribute, replacing any value recorded earlier for that attribute.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

/** App code set an overridden property itself: its new value is the one to restore when the change ends. */
final class OverrideRunnable extends BaseTask {
    private final ViewElement element;
    private final ViewAttribute attribute;
    private final View view;

    OverrideRunnable(ViewElement element, ViewAttribute attribute, View view) {
        this.element = element;
        this.attribute = attribute;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            element.overrides.put(attribute, attribute.readValue(view));
        } catch (JSONException | TextBase e) {
            LogHelper.logWarningWithThrowable(ViewElement.TAG, attribute.getName(), e);
        }
    }
}
