/*
 * Static helpers used across the SDK: null-safe equality, a device description, reading streams
 * and files into bytes or UTF-8 text, and stack trace formatting. readText builds on readFully.
 */
package com.apptimize;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Small helpers for streams, files, stack traces and comparisons. */
final class IoUtils {
    private IoUtils() {
    }

    static boolean sameString(String a, String b) {
        // Two nulls count as equal; a null on only one side is never equal.
        return a == null ? b == null : a.equals(b);
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The client's description sent with each upload: Android version, maker and model. */
    static String describe() {
        // The parts are joined with slashes, so API level 33 gives "33/<maker>/<model>".
        return Build.VERSION.SDK_INT + "/" + Build.MANUFACTURER + "/" + Build.MODEL;
    }

    static byte[] readFully(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until read returns -1 at end of stream. The stream is left open, so
        // the caller must close it.
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The file's text, or null if it can't be read. */
    static String readText(File file) {
        // try-with-resources closes the file even when reading fails. A missing or unreadable file
        // raises an IOException (FileNotFoundException is one), which turns into null.
        try (InputStream input = new FileInputStream(file)) {
            return new String(readFully(input), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The exception and each frame of its stack, one string each. */
    static List<String> readStackTrace(Throwable throwable) {
        List<String> lines = new ArrayList<>();
        // The first entry is the throwable's own toString, its class name and message, followed by
        // one entry per frame; causes are not included.
        lines.add(throwable.toString());
        for (StackTraceElement frame : throwable.getStackTrace()) {
            lines.add(frame.toString());
        }
        return lines;
    }

    static String stackTraceOf(Throwable throwable) {
        return LogHelper.stackTraceOf(throwable);
    }
}
