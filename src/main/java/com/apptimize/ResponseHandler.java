/*
 * Relays the outcome of a fetch for a set of string entities to the callback held by the
 * FetchUrlTask step, logging each case. Only a successful response calls onComplete with the url
 * and entities. Errors, the disabled case and not-modified replies all call onFailed with the url.
 * Log text comes from the static strings table, which is built when the class loads, before any
 * callback can run.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

class ResponseHandler implements RequestCallback<Set<String>> {

    final FetchUrlTask fetchTask;

    ResponseHandler(FetchUrlTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onResponse(Set<String> entities, HttpURLConnection connection) {
        // Logs a short notice at info level, then the url and the entity set at debug level,
        // before the callback runs.
        LogHelper.releaseInfo(LogTags.NETWORK, strings[2]);
        LogHelper.releaseDebug(LogTags.NETWORK, strings[3] + fetchTask.step.url + strings[1] + entities.toString());
        fetchTask.step.callback.onComplete(fetchTask.step.url, entities);
    }

    @Override
    public void onError(HttpURLConnection connection) {
        LogHelper.releaseInfo(LogTags.NETWORK, strings[0]);
        fetchTask.step.callback.onFailed(fetchTask.step.url);
    }

    @Override
    public void onDisabled() {
        LogHelper.releaseError(LogTags.NETWORK, strings[4]);
        fetchTask.step.callback.onFailed(fetchTask.step.url);
    }

    /**
     * A not-modified reply reaches the callback as a failure, the same as an error.
     */
    @Override
    public void onNotModified() {
        LogHelper.logInfo(LogTags.NETWORK, strings[5]);
        fetchTask.step.callback.onFailed(fetchTask.step.url);
    }

    private static final String[] strings;

    static {
        // String constants are stored XOR-encoded with a repeating five-value key
        final String[] strs = {"", "", "", "", "", ""};
        // Each char at position j is XORed with the key for j % 5, so position 7 uses case 2; the
        // interned results replace the table entries.
        for (int index = 0; index < strs.length; index++) {
            final char[] buf = strs[index].toCharArray();
            for (int j = 0; j < buf.length; j++) {
                final int key;
                switch (j % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 101;
                        break;
                }
                buf[j] = (char) (buf[j] ^ key);
            }
            strs[index] = new String(buf).intern();
        }
        strings = strs;
    }

}
