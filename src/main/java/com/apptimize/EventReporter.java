package com.apptimize;

import java.util.Collections;
import java.util.Map;
import java.util.function.BiConsumer;

/** Reports the SDK's own events (hook failures, findings) to the sink the event part sets at setup. */
class EventReporter {
    static final String TAG = "EventReporter";
    volatile BiConsumer<EventType2, Map<String, ?>> sink;

    void sendEvent(EventType2 type, Map<String, ?> properties) {
        LogHelper.releaseDebug(TAG, type.name());
        BiConsumer<EventType2, Map<String, ?>> s = sink;
        if (s != null) {
            s.accept(type, properties);
        }
    }

    void sendEvent(EventType2 type) {
        sendEvent(type, Collections.emptyMap());
    }

    void report(EventType2 type, Map<String, ?> properties) {
        sendEvent(type, properties);
    }

    void report(EventType2 type, Throwable error) {
        sendEvent(type, new ExceptionDetails(this, error instanceof Exception ? (Exception) error : new Exception(error)));
    }

    void report(ErrorCode code) {
        sendEvent(EventType2.SDK_ERROR, new ErrorPayload(code.name()));
    }

    void send(EventType2 type, Map<String, ?> properties) {
        sendEvent(type, properties);
    }

    void record(EventType2 type) {
        sendEvent(type);
    }
}
