package com.apptimize;

/** A component of a tracked view tree. */
public interface ViewComponent {
}
