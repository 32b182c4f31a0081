/*
 * A task whose run does nothing, for places that require a BaseTask but have no work.
 */
package com.apptimize;

final class NoOpRunnable extends BaseTask {
    @Override
    public void run() {
    }
}
