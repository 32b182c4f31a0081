package com.apptimize;

import java.util.List;

public interface SnapshotViewSource {
    List<ValueRule> getSnapshotViews();
    List<ValueRule> getDirtyViews();
}
