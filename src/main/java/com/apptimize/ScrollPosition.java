/*
 * Builds a JSON object from a view's scroll offsets at construction and keeps the view and its
 * ViewElement as fields. A JSONException from put propagates out of the constructor.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollPosition extends JSONObject {

    final View view;
    final ViewElement viewElement;

    ScrollPosition(ViewElement viewElement, View view) throws JSONException {
        super();

        this.viewElement = viewElement;
        this.view = view;

        put("", view.getScrollX());
        put("", view.getScrollY());
    }
}
