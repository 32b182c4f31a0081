package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** A child of an experiment that holds entries (l8), each told the id of the experiment that holds it. */
abstract class io extends Attribute {
    protected io(PrimaryRules primaryRules, SecondaryRules secondaryRules) {
        super(primaryRules, secondaryRules);
    }

    abstract Entries f();

    static final class Entries {
        final List<l8> a = new ArrayList<>();
    }
}
