/*
 * A predicate over map entries with string keys; it returns true to keep an entry.
 */
package com.apptimize;

import java.util.Map;

/** Chooses attribute entries. */
interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
