package com.apptimize;

/** The SDK executors under another name. */
class BackgroundExecutors extends SdkExecutors {
}
