/*
 * Reaches the owner's view tracker and hands its dispatcher a fresh LifecycleCallbacks, the same
 * binding step that ActivityStartTask performs.
 */
package com.apptimize;

/** After a refresh on resume: bind the resumed activity's tree at once, so the changes show before it draws. */
final class ApplyImmediatelyTask extends BaseTask {
    private final ApplyConfigRunnable owner;

    ApplyImmediatelyTask(ApplyConfigRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.viewTracker.dispatcher.processCallback(new LifecycleCallbacks(owner.viewTracker));
    }
}
