/*
 * Holds one static int, which Java starts at 0.
 */
package com.apptimize;

/** Obfuscation guard: stays 0. */
final class FlowState {
    static int mode;

    private FlowState() {
    }
}
