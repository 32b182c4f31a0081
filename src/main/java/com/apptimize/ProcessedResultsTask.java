/*
 * Runnable that forwards processed results through the channel of the handler's owner. run
 * serializes the ConfigPayload and the ExperimentSnapshot to JSON strings and sends them, with the
 * request id map as it stands, as one Object array under TAG. All inputs are fixed at
 * construction, so the task sends the values it was built with whenever it runs.
 */
package com.apptimize;

import java.util.Map;

class ProcessedResultsTask implements Runnable {

    final ResultsHandler handler;

    final ConfigPayload processedResults;

    final ExperimentSnapshot newProcessedMetaData;

    /**
     * Raw map passed on as the third array element without being serialized.
     */
    final Map clientProcessRequestIds;

    ProcessedResultsTask(ResultsHandler handler, ConfigPayload processedResults, ExperimentSnapshot newProcessedMetaData, Map clientProcessRequestIds) {
        this.handler = handler;
        this.processedResults = processedResults;
        this.newProcessedMetaData = newProcessedMetaData;
        this.clientProcessRequestIds = clientProcessRequestIds;
    }

    private static final String TAG;

    @Override
    public void run() {
        // The array order is payload JSON, then snapshot JSON, then the request id map.
        handler.owner.channel.send(TAG, new Object[]{ConfigPayload.toJsonString(processedResults), ExperimentSnapshot.toJsonString(newProcessedMetaData), clientProcessRequestIds});
    }

    static {
        // TAG is set once at class initialization by XORing each character with a key chosen by
        // index % 5, then interning the result.
        String encoded = "";
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 34;
            }

            chars[index] = (char)(current ^ key);
        }

        TAG = (new String(chars)).intern();
    }
}
