/*
 * Starts a string-set fetch of the step's URL through the outer owner's API client, with a
 * ResponseHandler wrapping this task receiving the result.
 */
package com.apptimize;

class FetchUrlTask extends BaseTask {
    final UrlFetchStep step;

    FetchUrlTask(UrlFetchStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.owner.owner.apiClient.fetchStringSet(this.step.url, new ResponseHandler(this));
    }
}
