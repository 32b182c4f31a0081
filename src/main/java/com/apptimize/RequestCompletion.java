/*
 * Logs a debug marker under the host's log tag, "+" for success and "-" for failure; complete
 * counts as success and logs the same "+".
 */
package com.apptimize;

/** Completion of an image the dashboard asked for: nothing waits on it but the log. */
final class RequestCompletion implements Completion {
    private final HostContext host;

    RequestCompletion(HostContext host) {
        this.host = host;
    }

    @Override
    public void onSuccess() {
        LogHelper.logDebug(HostContext.logTag, "+");
    }

    @Override
    public void onFailure() {
        LogHelper.logDebug(HostContext.logTag, "-");
    }

    @Override
    public void complete() {
        onSuccess();
    }
}
