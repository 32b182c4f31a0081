/*
 * Copies the clip data held by a CopyToClipboardAction onto the system clipboard when the task
 * runs. A static initializer builds a four-slot string table once, when the class loads, and run
 * reads every slot. Slot 1 names the system service to look up, and slot 2 is the warning logged
 * when that lookup returns null. Slots 3 and 0 wrap the action's kind in the warning logged when
 * the write throws SecurityException. The task keeps no state beyond its action, so each run reads
 * the action's context, clip data and kind afresh.
 */
package com.apptimize;

import android.content.ClipboardManager;

class ClipboardCopyTask extends BaseTask {
    /**
     * Supplies ctx, clipData and kind to run; the constructor stores it as given.
     */
    final CopyToClipboardAction outer;
    private static final String[] STRINGS;

    static {
        // The walk runs four passes, with step -1, 0, 1 and 2. Each pass turns the current text
        // into a string and stores it at index, so the passes fill slots 0, 1, 2 and 3 in that
        // order.
        String[] table = new String[4];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            if (length == 0) state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // Each character is XORed with one of five keys chosen by its position
                        // modulo 5, so positions 0 and 5 share a key; XOR with the same key a
                        // second time gives the character back.
                        switch (pos % 5) {
                            case 0:
                                key = 114;
                                break;
                            case 1:
                                key = 126;
                                break;
                            case 2:
                                key = 60;
                                break;
                            case 3:
                                key = 112;
                                break;
                            default:
                                key = 104;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    // intern returns the pooled instance, so equal strings produced by different
                    // passes share one object.
                    String decoded = new String(buffer).intern();
                    int last = end;
                    // The pass's step picks the branch. Step -1 falls to default and fills slot 0,
                    // and steps 0 and 1 fill slots 1 and 2 and prepare the next pass. Step 2 fills
                    // slot 3, publishes the table and leaves the outer loop.
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            STRINGS = table;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    ClipboardCopyTask(CopyToClipboardAction outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The try covers both the lookup and the write: a SecurityException is logged, while a
        // NullPointerException from either ends the task with no log.
        try {
            // getSystemService returns Object, so the result is cast; a null result is handled
            // next rather than failing here.
            ClipboardManager clipboardManager = (ClipboardManager)this.outer.ctx.getSystemService(STRINGS[1]);
            if (clipboardManager == null) {
                LogHelper.releaseWarning(ActivityFilter.TAG, STRINGS[2]);
                return;
            }

            // setPrimaryClip replaces whatever clip is already on the clipboard.
            clipboardManager.setPrimaryClip(this.outer.clipData);
        } catch (SecurityException e) {
            // The kind goes between slots 3 and 0, so the log shows which kind of copy was
            // refused.
            LogHelper.releaseWarning(ActivityFilter.TAG, STRINGS[3] + this.outer.kind + STRINGS[0]);
        } catch (NullPointerException e) {
            // ignored
        }
    }
}
