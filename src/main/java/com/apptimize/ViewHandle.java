/*
 * Wraps a window object so it can serve as a map key compared by identity. Two handles are equal
 * only when they wrap the very same object, whatever that object's own equals does.
 */
package com.apptimize;

/** A secondary window (Dialog or PopupWindow) that is tracked as its own root; equal by identity of the window. */
final class ViewHandle {
    private final Object target;

    ViewHandle(Object target) {
        this.target = target;
    }

    Object getTarget() {
        return target;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewHandle && ((ViewHandle) o).target == target;
    }

    @Override
    public int hashCode() {
        // Identity hash matches the == test in equals. A null target hashes to 0 and equals only
        // other null handles.
        return System.identityHashCode(target);
    }
}
