/*
 * Holds one upkeep task, fixed at construction.
 */
package com.apptimize;

/** A store that needs periodic upkeep: polling runs its upkeep task. */
class DatabaseInstance {
    final BaseTask upkeep;

    DatabaseInstance(BaseTask upkeep) {
        this.upkeep = upkeep;
    }
}
