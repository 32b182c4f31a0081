/*
 * A two-call lock in which acquire can throw IOException and release cannot.
 */
package com.apptimize;

import java.io.IOException;

/** The lock held around each preference read or write. */
interface Storage {
    void acquire() throws IOException;

    void release();
}
