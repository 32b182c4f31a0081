/*
 * Gathers an upload receipt's server time and sequence range through chained setters, then builds
 * the UploadEvent, which copies them.
 */
package com.apptimize;

final class UploadBuilder extends Builder<UploadBuilder, UploadEvent> {
    /**
     * Fields left unset stay 0 in the built event.
     */
    long serverTime;
    long firstSequence;
    long lastSequence;

    UploadBuilder() {
        // Tags the builder with Core's upload event type.
        super(Core.uploadEventType);
    }

    UploadBuilder setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    UploadBuilder setFirstSequence(long firstSequence) {
        this.firstSequence = firstSequence;
        return this;
    }

    UploadBuilder setLastSequence(long lastSequence) {
        this.lastSequence = lastSequence;
        return this;
    }

    @Override
    UploadBuilder self() {
        return this;
    }

    @Override
    UploadEvent build() {
        return new UploadEvent(this);
    }
}
