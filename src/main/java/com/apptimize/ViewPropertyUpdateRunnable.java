/*
 * Applies a view element's property overrides to one view. A first pass resolves each override
 * name to a ViewAttribute through the module registry and passes the set found to applyOverrides.
 * A second pass reads each attribute's current value, saves it once as the original, and writes
 * the override only when it differs by JSON equality. If this run wrote something and originals
 * are stored, the view is asked to lay out again.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;

class ViewPropertyUpdateRunnable extends BaseTask {
    /**
     * Warning prefixes and one two-argument format string, read by index in run.
     */
    private static final String[] MESSAGES = new String[]{
            decode(""),
            decode(""),
            decode("")
    };
    final ViewElement viewElement;
    final View view;

    ViewPropertyUpdateRunnable(ViewElement viewElement, View view) {
        this.viewElement = viewElement;
        this.view = view;
    }

    // Decodes a string that is stored XOR-encoded in the class file.
    private static String decode(String encoded) {
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void run() {
        boolean disabled = ViewWrapperFactory.disabled;
        boolean changed = false;
        // Collects the resolved attributes; because it is a set, two overrides that name the same
        // property count once.
        HashSet hashSet = new HashSet();
        for (PropertyOverride override : this.viewElement.state.getOverrides()) {
            ViewAttribute viewAttribute = this.viewElement.moduleRegistry.getProperty(this.view, override.getPropertyName());
            if (viewAttribute != null) {
                hashSet.add(viewAttribute);
            }
            if (disabled) {
                break;
            }
        }
        this.viewElement.applyOverrides(hashSet);
        Iterator<PropertyOverride> it = this.viewElement.state.getOverrides().iterator();
        while (it.hasNext()) {
            PropertyOverride override = it.next();
            ViewAttribute attribute = this.viewElement.moduleRegistry.getProperty(this.view, override.getPropertyName());
            if (attribute == null) {
                // An override whose property cannot be resolved is logged with the view and the
                // property name, and the continue then skips it.
                LogHelper.logWarning(ViewElement.TAG, String.format(MESSAGES[1], this.view.toString(), override.getPropertyName()));
                if (!disabled) {
                    continue;
                }
            }
            // The updating flag is set while reading and writing and restored to its prior value
            // in finally, so a nested call keeps the outer flag and an exception still resets it.
            boolean wasApplying = this.viewElement.updating;
            this.viewElement.updating = true;
            try {
                Object readValue = attribute.readValue(this.view);
                // Only the first value seen is kept as the original, so later runs do not replace
                // it with a value that is already overridden.
                if (!this.viewElement.overrides.containsKey(attribute)) {
                    this.viewElement.overrides.put(attribute, readValue);
                }
                // Comparing with jsonEquals avoids a write, and the layout request it would cause,
                // when the view already shows the override value.
                if (!JsonUtils.jsonEquals(readValue, override.getValue())) {
                    attribute.writeValue(this.view, override.getValue());
                    changed = true;
                }
            } catch (JSONException e) {
                LogHelper.releaseWarningWithThrowable(ViewElement.TAG, MESSAGES[0] + attribute.getName(), e);
            } catch (TextBase e) {
                LogHelper.releaseWarningWithThrowable(ViewElement.TAG, MESSAGES[2] + attribute.getName(), e);
            } finally {
                this.viewElement.updating = wasApplying;
            }
            if (disabled) {
                break;
            }
        }
        // A layout request needs both a write in this run and at least one stored original value.
        if (!this.viewElement.overrides.isEmpty() && changed) {
            this.view.requestLayout();
        }
    }

}
