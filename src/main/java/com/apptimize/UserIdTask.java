package com.apptimize;

class UserIdTask extends BaseTask {
    final EventRecorder uploader;
    final String userId;
    private static final String userIdKey;

    static {
        userIdKey = decode("");
    }

    UserIdTask(EventRecorder uploader, String userId) {
        this.uploader = uploader;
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
        if (this.uploader.coordinator.env.getConfig().isEnabled()) {
            EventRecorder.prepareUpload(this.uploader);
            EventRecorder.updateSessionId(this.uploader, this.userId);
            if (FlowState.mode == 0) {
                return;
            }
        }
        this.uploader.coordinator.storage.putString(userIdKey, this.userId);
    }
}
