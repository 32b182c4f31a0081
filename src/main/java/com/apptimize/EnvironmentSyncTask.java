/*
 * Starts a Scheduler sync, but only while the context's config is enabled; otherwise run does
 * nothing. It turns events and config on and variables off. It requests config if the scheduler
 * has none, starts the sync, then calls syncOptions.
 */
package com.apptimize;

class EnvironmentSyncTask extends BaseTask {
    final ApptimizeContext env;
    final Scheduler scheduler;
    private static final String syncLogMessage;

    static {
        syncLogMessage = decode("");
    }

    EnvironmentSyncTask(Scheduler scheduler, ApptimizeContext env) {
        this.scheduler = scheduler;
        this.env = env;
    }

    // Strings are kept XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        if (this.env.getConfig().isEnabled()) {
            this.scheduler.setOptions(SyncOption.EVENTS, true, SyncOption.CONFIG, true, SyncOption.VARIABLES, false);
            // Captured before requestConfig so the final syncOptions call still knows config was
            // missing at the start. For example, with no config this is false, a request is made,
            // and CONFIG is passed as true at the end, while EVENTS is passed as false either way.
            boolean fetchedConfig = this.scheduler.hasConfig();
            if (!fetchedConfig) {
                LogHelper.logWarning(Scheduler.logTag, syncLogMessage);
                this.scheduler.requestConfig();
            }
            this.scheduler.startSync();
            Scheduler.syncOptions(this.scheduler, SyncOption.EVENTS, false, SyncOption.CONFIG, !fetchedConfig);
        }
    }
}
