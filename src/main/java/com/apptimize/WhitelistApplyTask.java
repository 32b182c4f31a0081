package com.apptimize;

import java.util.Set;

class WhitelistApplyTask extends BaseTask {
    final Set whitelist;
    final EventUploader2 uploader;

    WhitelistApplyTask(EventUploader2 uploader, Set whitelist) {
        this.uploader = uploader;
        this.whitelist = whitelist;
    }

    @Override
    public void run() {
        EventUploader2.prepareUpload(this.uploader);
        EventUploader2.filterEvents(this.uploader, this.whitelist);
    }
}
