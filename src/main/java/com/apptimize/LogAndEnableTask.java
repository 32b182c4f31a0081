/*
 * Logs a fixed debug message under the native bridge's tag and then turns the bridge on by calling
 * setEnabled(true); the message is always logged before the bridge is enabled.
 */
package com.apptimize;

class LogAndEnableTask extends BaseTask {
    private static final String message;
    final NativeBridge bridge;

    static {
        // Decodes the obfuscated message with a repeating five-value XOR key.
        char[] chars = "".toCharArray();
        // The keys repeat every five chars, so index 5 reuses the case-0 key and index 9 uses the
        // default key.
        int index = 0;
        // Skipping the loop on an empty array avoids reading chars[0] when it does not exist.
        if (chars.length > 0)
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        message = new String(chars).intern();
    }

    LogAndEnableTask(NativeBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        LogHelper.logDebug(NativeBridge.TAG, message);
        this.bridge.setEnabled(true);
    }
}
