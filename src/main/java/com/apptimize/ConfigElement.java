/*
 * Node of a parsed config tree: it accepts a visitor and lists its children.
 */
package com.apptimize;

import java.util.List;

/** A node of the parsed config tree. */
interface ConfigElement {
    boolean accept(ConfigVisitor visitor);

    List<ConfigElement> getChildren();
}
