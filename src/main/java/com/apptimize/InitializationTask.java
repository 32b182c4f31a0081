/*
 * When run, registers a ProcessedListener holding this task with the app context, so the task is
 * told when experiments are processed.
 */
package com.apptimize;

/** Run once the SDK is set up: from then on the SDK marks the experiments processed when the first results come. */
class InitializationTask extends BaseTask {
    final AppContext appContext;

    InitializationTask(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void run() {
        appContext.addOnExperimentsProcessedListener(new ProcessedListener(this));
    }
}
