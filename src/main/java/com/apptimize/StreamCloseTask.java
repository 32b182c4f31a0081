/*
 * Closes the web socket client's socket if one is open, and clears the reference only after a
 * successful close. An IOException or RuntimeException from close is logged at debug level with
 * its own message and reported to the client's listener through onFailure. In that case the socket
 * field keeps its old value. Running the task when the socket is already null does nothing.
 */
package com.apptimize;

import java.io.IOException;

class StreamCloseTask extends BaseTask {
    final WebSocketClient client;
    private static final String[] messages;

    static {
        // Decodes the obfuscated messages with a repeating five-value XOR key.
        String[] encoded = {"", ""};
        // messages[0] is used for IOException failures and messages[1] for runtime failures.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            if (chars.length > 0)
            do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 6;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }

    StreamCloseTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (this.client.socket != null) {
            try {
                this.client.socket.close();
                // Because the field is cleared only after a close that succeeds, a later run will
                // not close the same socket again.
                this.client.socket = null;
            } catch (IOException e) {
                LogHelper.unrecordedDebugWithThrowable(WebSocketClient.TAG, messages[0], e);
                this.client.listener.onFailure(e);
            } catch (RuntimeException e) {
                LogHelper.unrecordedDebugWithThrowable(WebSocketClient.TAG, messages[1], e);
                this.client.listener.onFailure(e);
            }
        }
    }
}
