/*
 * Event types. Constants.toJson writes a constant's name under "t", so the names are part of the
 * stored format.
 */
package com.apptimize;

/** The types of the events the SDK records; each event's JSON carries its type's name. */
enum Core {
    emptyEventType,
    paramsEventType,
    idsEventType,
    intEventType,
    mapPropertyEventType,
    noopEventType,
    sessionStartedEventType,
    sessionEndedEventType,
    eventLimitEventType,
    timestampGapEventType,
    uploadEventType,
    SYNC,
    DATA_UPDATE;

    static final String TAG = "Events";
}
