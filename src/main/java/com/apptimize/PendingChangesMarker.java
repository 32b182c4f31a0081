package com.apptimize;

/** Marker argument of a synthetic constructor. */
final class PendingChangesMarker {
    private PendingChangesMarker() {
    }
}
