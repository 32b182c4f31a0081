package com.apptimize;

/** Whether all of a node's targeting rules matched. */
enum Action2 {
    MATCHED, NOT_MATCHED
}
