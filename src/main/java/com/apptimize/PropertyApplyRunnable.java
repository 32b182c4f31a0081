/*
 * Defers one property write: when run, the attribute writes the stored value onto the stored view,
 * whatever the view element's state is at that time.
 */
package com.apptimize;

import android.view.View;

class PropertyApplyRunnable extends BaseTask {
    final ViewElement viewElement;
    final ViewAttribute runnableProperty;
    final View view;
    final Object value;

    PropertyApplyRunnable(ViewElement viewElement, ViewAttribute viewAttribute, View view, Object value) {
        this.viewElement = viewElement;
        this.runnableProperty = viewAttribute;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        this.runnableProperty.writeValue(this.view, this.value);
    }
}
