/*
 * There are only these two constants, so any switch over them needs both cases.
 */
package com.apptimize;

/** Which environment an event store belongs to; each keeps its own database file. */
enum EnvironmentType {
    PRIMARY,
    SECONDARY
}
