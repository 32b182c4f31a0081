/*
 * Forwards each run to the owner's runTask method and adds no behavior of its own.
 */
package com.apptimize;

class OwnerRunTask extends BaseTask {
    final TaskOwner owner;

    OwnerRunTask(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.runTask();
    }
}
