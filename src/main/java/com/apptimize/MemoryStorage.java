/*
 * Implements Storage's acquire and release with one reentrant lock. Each release must follow an
 * acquire on the same thread, or unlock throws.
 */
package com.apptimize;

import java.util.concurrent.locks.ReentrantLock;

/** Locks preference access within this process. */
class MemoryStorage implements Storage {
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void acquire() {
        lock.lock();
    }

    @Override
    public void release() {
        lock.unlock();
    }
}
