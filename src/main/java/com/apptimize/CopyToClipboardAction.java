/*
 * Task that holds a context, a clip and a kind label; running it hands itself to a
 * ClipboardCopyTask and runs that at once on the current thread.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.Context;

/** Puts a clip on the system clipboard; `kind` names it in the warnings. */
class CopyToClipboardAction extends BaseTask {
    final Context ctx;
    final ClipData clipData;
    final String kind;

    CopyToClipboardAction(Context ctx, ClipData clipData, String kind) {
        this.ctx = ctx;
        this.clipData = clipData;
        this.kind = kind;
    }

    @Override
    public void run() {
        new ClipboardCopyTask(this).run();
    }
}
