/*
 * Maps StateType ordinals to fixed numbers 1 to 4, and constants not listed stay at 0. Each entry
 * sits in its own try, so a missing constant raising NoSuchFieldError leaves only that entry
 * unset.
 */
package com.apptimize;

class StateTypeOrdinalMap {
    static final int[] ordinalMap = new int[StateType.values().length];

    static {
        try {
            ordinalMap[StateType.DELTA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[StateType.BRAVO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[StateType.CHARLIE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[StateType.ALPHA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

    }
}
