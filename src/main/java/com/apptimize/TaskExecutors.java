package com.apptimize;

/** The SDK executors under another name. */
class TaskExecutors extends SdkExecutors {
}
