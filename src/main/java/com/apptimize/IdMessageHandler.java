/*
 * An abstract base holding a context and an EventReporter. Its static handleMessage lets other
 * classes route a Message into the instance's handleMessage, passing it straight through.
 */
package com.apptimize;

import android.content.Context;
import android.os.Message;

/** ProcessHub's base: its context, the reporter of checksum mismatches, and the message entry its tasks call. */
abstract class IdMessageHandler extends MessageSender {
    static final String logTag = IdMessageHandler.class.getSimpleName();
    final Context context;
    final EventReporter sink;

    IdMessageHandler(Context context, EventReporter sink) {
        this.context = context;
        this.sink = sink;
    }

    static void handleMessage(IdMessageHandler handler, Message msg) {
        handler.handleMessage(msg);
    }
}
