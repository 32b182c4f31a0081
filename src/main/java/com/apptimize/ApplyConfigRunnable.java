/*
 * Applies the view tracker's current configs as a deferred task. It takes the list from the config
 * applier and lets the host check it, then either logs and stops or applies it; when
 * applyImmediately is set, an ApplyImmediatelyTask is queued on the tracker's dispatcher
 * afterwards.
 */
package com.apptimize;

import java.util.List;

class ApplyConfigRunnable extends BaseTask {

    private static final String MESSAGE = decode("");
    final ViewTracker viewTracker;
    final boolean applyImmediately;

    ApplyConfigRunnable(ViewTracker viewTracker, boolean applyImmediately) {
        this.viewTracker = viewTracker;
        this.applyImmediately = applyImmediately;
    }

    // Decodes a string that is stored XOR-encoded in the class file.
    private static String decode(String encoded) {
        // Returns at once for empty input, since the do-while body would otherwise index an empty
        // array.
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // The key cycles by position, for example index 7 gives 7 % 5 = 2 and so key 70.
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void run() {
        List configs = this.viewTracker.configApplier.getConfigs();
        // An invalid list is only logged; nothing is applied and no follow-up is queued.
        if (!this.viewTracker.host.isValid(configs)) {
            LogHelper.releaseInfo(ViewTracker.className, MESSAGE);
            return;
        }
        this.viewTracker.configApplier.apply(configs);
        // The follow-up is queued only after apply returns.
        if (applyImmediately) {
            this.viewTracker.dispatcher.enqueue(new ApplyImmediatelyTask(this));
        }
    }
}
