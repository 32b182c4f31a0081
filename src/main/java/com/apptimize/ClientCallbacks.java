/*
 * Passes the source's own apptimizeContext along with each incoming command; opening the link does
 * nothing, and closing it calls accessSetPaused(source, false).
 */
package com.apptimize;

import org.json.JSONObject;

/** ConfigSource's side of the dashboard link: commands go to handleCommand; a lost link queues messages again. */
class ClientCallbacks {
    final ConfigSource source;

    ClientCallbacks(ConfigSource source) {
        this.source = source;
    }

    void onOpen() {
    }

    void onMessage(JSONObject command) {
        source.handleCommand(command, source.apptimizeContext);
    }

    void onClose() {
        ConfigSource.accessSetPaused(source, false);
    }
}
