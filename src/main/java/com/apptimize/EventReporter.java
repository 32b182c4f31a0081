/*
 * Every event is logged by its type name, then passed to the sink if one has been set; until then,
 * events are only logged. The report overloads wrap either a Throwable, turned into an Exception
 * if needed, or an ErrorCode's name into properties before sending.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;
import java.util.function.BiConsumer;

/** Reports the SDK's own events (hook failures, findings) to the sink the event part sets at setup. */
class EventReporter {
    static final String TAG = "EventReporter";
    volatile BiConsumer<SdkEventType, Map<String, ?>> sink;

    void sendEvent(SdkEventType type, Map<String, ?> properties) {
        LogHelper.releaseDebug(TAG, type.name());
        // The volatile field is read once into a local, so a concurrent change cannot null it
        // between the check and the call.
        BiConsumer<SdkEventType, Map<String, ?>> s = sink;
        if (s != null) {
            s.accept(type, properties);
        }
    }

    void sendEvent(SdkEventType type) {
        sendEvent(type, Collections.emptyMap());
    }

    void report(SdkEventType type, Throwable error) {
        sendEvent(type, new ExceptionDetails(this, error instanceof Exception ? (Exception) error : new Exception(error)));
    }

    void report(ErrorCode code) {
        sendEvent(SdkEventType.SDK_ERROR, new ErrorPayload(code.name()));
    }
}
