/*
 * Handles one JSON response from a fetch on behalf of the Scheduler. A registered scheduler
 * callback sees the response first and can end the fetch early. Otherwise the response is parsed
 * into a Session and saved with the URL-set hash and a value read from the connection's headers,
 * and the fetch is finished as successful. JSON or config failures are logged and finish the fetch
 * as unsuccessful, so finishFetch runs once on each path that does not throw another exception.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ApiResponseTask extends BaseTask {
    final JSONObject response;
    final HttpURLConnection connection;
    final String urlsHash;
    final Scheduler scheduler;
    /**
     * Filled once by the static block before any task runs. Index 1 is used as a header name. The
     * others are passed to the log calls.
     */
    private static final String[] messages = new String[4];

    static {
        messages[0] = decode("");

        messages[1] = decode("");

        messages[2] = decode("");

        messages[3] = decode("");
    }

    ApiResponseTask(Scheduler scheduler, JSONObject response, HttpURLConnection connection, String urlsHash) {
        this.scheduler = scheduler;
        this.response = response;
        this.connection = connection;
        this.urlsHash = urlsHash;
    }

    // Strings are kept XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        try {
            // The callback gets the raw response before parsing. If it then reports done, the
            // fetch ends as unsuccessful and nothing is parsed or saved.
            if (this.scheduler.callback != null) {
                this.scheduler.callback.handle(this.response);
                if (this.scheduler.callback.isDone()) {
                    this.scheduler.finishFetch(false);
                    return;
                }
            }
            // Parsing runs before the header read and the save, so a JSONException or
            // ConfigException leaves the session store untouched.
            Session session = Session.parse(this.response, this.scheduler.context);
            // The header value is stored alongside the session as its etag; whatever
            // getHeaderField returns is passed to save unchanged.
            String etag = this.connection.getHeaderField(messages[1]);
            LogHelper.releaseDebug(this.scheduler.logTag, messages[0]);
            this.scheduler.sessionStore.save(session, this.urlsHash, etag);
            // Success is reported only after save returns.
            this.scheduler.finishFetch(true);
        } catch (JSONException e) {
            LogHelper.logErrorWithThrowable(this.scheduler.logTag, messages[3], e);
            this.scheduler.finishFetch(false);
        } catch (ConfigException e) {
            LogHelper.logErrorWithThrowable(this.scheduler.logTag, messages[2], e);
            this.scheduler.finishFetch(false);
        }
    }
}
