/*
 * Labels the origin of a config passed to validation, with two constants.
 */
package com.apptimize;

/** Why a config is handed to the validators: it is new, or it is the stored one. */
enum EventType {
    SESSION, CACHED
}
