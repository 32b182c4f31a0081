package com.apptimize;

import java.util.Set;

class WhitelistApplyTask extends BaseTask {
    final Set whitelist;
    final EventRecorder uploader;

    WhitelistApplyTask(EventRecorder uploader, Set whitelist) {
        this.uploader = uploader;
        this.whitelist = whitelist;
    }

    @Override
    public void run() {
        EventRecorder.prepareUpload(this.uploader);
        EventRecorder.filterEvents(this.uploader, this.whitelist);
    }
}
