/*
 * Implements Storage with an exclusive lock on a named file. acquire opens the file and blocks
 * until the lock is held, and release gives it up, so calls must come in pairs.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/** Locks preference access across the app's processes with a lock file in its files dir. */
class FileStorage implements Storage {
    private final File file;
    private RandomAccessFile handle;
    private FileLock lock;

    FileStorage(Context context, String name) {
        this.file = AppFiles.getFile(context, name);
    }

    @Override
    public void acquire() throws IOException {
        handle = new RandomAccessFile(file, "rw");
        try {
            // FileChannel.lock blocks until granted, and such locks belong to the whole process,
            // so they order access between processes, not between threads of one process.
            lock = handle.getChannel().lock();
        } catch (IOException e) {
            // Closing here keeps a failed acquire from leaving the file handle open.
            handle.close();
            throw e;
        }
    }

    @Override
    public void release() {
        try {
            // Requires an earlier successful acquire; before one, lock is null.
            lock.release();
            handle.close();
        } catch (IOException e) {
            LogHelper.logErrorWithThrowable(AppFiles.TAG, file.getName(), e);
        }
    }
}
