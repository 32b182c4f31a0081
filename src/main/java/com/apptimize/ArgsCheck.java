/*
 * Rejects any non-null argument that is not Serializable and throws with that argument's class
 * name.
 */
package com.apptimize;

import java.io.Serializable;

/** Checks that the arguments of a call replayed in other processes can travel in a Bundle. */
final class ArgsCheck {
    private ArgsCheck() {
    }

    static void requireSerializable(Object[] args) {
        for (Object arg : args) {
            // A null argument passes; the first bad argument stops the check. A null array throws
            // NullPointerException from the loop.
            if (arg != null && !(arg instanceof Serializable)) {
                throw new IllegalArgumentException(arg.getClass().getName());
            }
        }
    }
}
