/*
 * Returns a new DefaultComponent, typed as Callback, from each create call.
 */
package com.apptimize;

public class ComponentFactory {
    public static Callback create() {
        return new DefaultComponent();
    }
}
