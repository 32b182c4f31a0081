/*
 * Fetches JSON from each URL path for the Scheduler. Each path is logged with a fixed prefix, the
 * scheduler prepares a request, and the API client fetches the path with an empty etag. A
 * UrlCallback tied to this task receives each result. The urlsHash is carried on the task for that
 * callback to use.
 */
package com.apptimize;

import java.util.List;

class UrlFetchTask extends BaseTask {
    final List urls;
    final ApiClient apiClient;
    final String urlsHash;
    final Scheduler scheduler;
    private static final String urlPrefix;

    static {
        urlPrefix = decode("");
    }

    UrlFetchTask(Scheduler scheduler, List urls, ApiClient apiClient, String urlsHash) {
        this.scheduler = scheduler;
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    // Strings are kept XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // Read once before the loop. When true, only the first path is fetched; an empty list
        // makes no request.
        boolean doBreak = VarKeyBuilder.flowGuard;
        for (String urlPath : (List<String>) this.urls) {
            LogHelper.releaseDebug(this.scheduler.logTag, urlPrefix + urlPath);
            // Called before each fetch, so it runs once for each path fetched.
            this.scheduler.prepareRequest();
            this.apiClient.fetchJsonObject(urlPath, "", new UrlCallback(this));
            if (doBreak) {
                return;
            }
        }
    }
}
