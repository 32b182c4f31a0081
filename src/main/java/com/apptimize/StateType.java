/*
 * Four constants whose ordinals run from 0 to 3 in the order declared.
 */
package com.apptimize;

/** Kinds of state, mapped by StateTypeOrdinalMap. */
enum StateType {
    ALPHA, BRAVO, CHARLIE, DELTA
}
