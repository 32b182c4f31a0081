/*
 * Collects non-null ExperimentState values into a list that only grows; a null argument is
 * ignored.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Gathers the server settings that the config's nodes carry. */
class ExperimentLoader {
    private final List<ExperimentState> parameters = new ArrayList<ExperimentState>();

    void addParameters(ExperimentState nodeParameters) {
        if (nodeParameters != null) {
            parameters.add(nodeParameters);
        }
    }
}
