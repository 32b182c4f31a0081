/*
 * Issues JSON fetches for a list of URL paths on behalf of an EtagSyncTask. Each path is logged
 * with a fixed prefix and fetched through the sync task's API client using the given etag. An
 * EtagCallback tied to this task receives each result.
 */
package com.apptimize;

import java.util.List;

class EtagUrlFetchTask extends BaseTask {
    final EtagSyncTask syncTask;
    final List urls;
    final String etag;
    private static final String urlPrefix;

    static {
        urlPrefix = decode("");
    }

    EtagUrlFetchTask(EtagSyncTask syncTask, List urls, String etag) {
        this.syncTask = syncTask;
        this.urls = urls;
        this.etag = etag;
    }

    // Strings are kept XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // Read once before the loop. When true, only the first path is fetched; an empty list
        // fetches nothing either way.
        boolean doBreak = Apptimize.loopGuard;
        for (String urlPath : (List<String>) this.urls) {
            LogHelper.unrecordedDebug(EtagSyncTask.logTag, urlPrefix + urlPath);
            this.syncTask.apiClient.fetchJsonObject(urlPath, this.etag, new EtagCallback(this));
            if (doBreak) {
                return;
            }
        }
    }
}
