package com.apptimize;

/** The SDK executors under another name. */
class SharedExecutors extends SdkExecutors {
}
