/*
 * Asks the uploader's listener to refresh, but only when the environment's configuration is
 * enabled and a listener is set; otherwise it returns without doing anything.
 */
package com.apptimize;

class EnvironmentRefreshTask extends BaseTask {
    final EventUploader uploader;
    final Environment env;

    EnvironmentRefreshTask(EventUploader uploader, Environment env) {
        this.uploader = uploader;
        this.env = env;
    }

    @Override
    public void run() {
        if (!this.env.getConfig().isEnabled()) return;
        if (this.uploader.listener != null) {
            this.uploader.listener.refresh();
        }
    }
}
