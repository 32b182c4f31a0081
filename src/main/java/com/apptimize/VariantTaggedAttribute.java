/*
 * Base for attributes whose entries carry a variant id. VariantDefinition's constructor walks
 * getEntries().items and sets each entry's id to its own.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** A child of a variant that holds entries (VariantTaggedEntry), each told the id of the variant that holds it. */
abstract class VariantTaggedAttribute extends Attribute {
    protected VariantTaggedAttribute(PrimaryRules primaryRules, SecondaryRules secondaryRules) {
        super(primaryRules, secondaryRules);
    }

    abstract Entries getEntries();

    static final class Entries {
        /**
         * Starts empty and stays mutable. Entries added after a VariantDefinition has been built
         * are not stamped with its id.
         */
        final List<VariantTaggedEntry> items = new ArrayList<>();
    }
}
