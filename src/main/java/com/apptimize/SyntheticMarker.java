package com.apptimize;

/** Marker parameter of the constructors that open a private constructor to other classes; always null. */
final class SyntheticMarker {
    private SyntheticMarker() {
    }
}
