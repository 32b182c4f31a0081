/*
 * Applies a user id. With config enabled, the recorder's handler thread is ensured and the session
 * id is updated with the id. The id is then written to storage under a fixed key, unless config is
 * enabled and FlowState.mode is zero.
 */
package com.apptimize;

class UserIdTask extends BaseTask {
    final EventRecorder recorder;
    final String userId;
    private static final String userIdKey;

    static {
        userIdKey = decode("");
    }

    UserIdTask(EventRecorder recorder, String userId) {
        this.recorder = recorder;
        this.userId = userId;
    }

    // Strings are kept XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        if (this.recorder.coordinator.env.getConfig().isEnabled()) {
            EventRecorder.ensureHandlerThread(this.recorder);
            EventRecorder.updateSessionId(this.recorder, this.userId);
            // With config enabled and mode zero, nothing is stored. With config disabled, the id
            // is always stored; for example, a disabled config writes userId to storage while the
            // session id stays untouched.
            if (FlowState.mode == 0) {
                return;
            }
        }
        this.recorder.coordinator.storage.putString(userIdKey, this.userId);
    }
}
