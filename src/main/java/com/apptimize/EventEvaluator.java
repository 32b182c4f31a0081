/*
 * Keeps a stack of computed values, pushing on enter and popping on exit only for nodes of the
 * chosen class; nodes of other classes pass through unchanged. Calls to enter and exit must be
 * paired and nested, because an exit with no matching enter on an empty stack throws
 * IndexOutOfBoundsException.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes a value for each config node of one type while a visitor walks the tree: the visitor calls
 * enter(node) before it visits a node and exit(node) after; getValue() is the value of the innermost
 * node of that type, or the initial value outside of any.
 */
abstract class EventEvaluator<T, R> {
    static int flag;

    private final Class<T> nodeType;
    private final R initialValue;
    private final List<R> values = new ArrayList<R>();

    EventEvaluator(Class<T> nodeType, R initialValue) {
        this.nodeType = nodeType;
        this.initialValue = initialValue;
    }

    protected abstract R evaluate(T node);

    R getValue() {
        return values.isEmpty() ? initialValue : values.get(values.size() - 1);
    }

    void enter(Object node) {
        if (nodeType.isInstance(node)) {
            // Example: entering an outer node A and then an inner node B pushes evaluate(A) and
            // then evaluate(B); getValue returns B's value until exit(B), and A's value after
            // that.
            values.add(evaluate(nodeType.cast(node)));
        }
    }

    void exit(Object node) {
        if (nodeType.isInstance(node)) {
            values.remove(values.size() - 1);
        }
    }
}
