/*
 * Sorted set seeded with the owner's id on construction.
 */
package com.apptimize;

import java.util.TreeSet;

class IdTreeSet extends TreeSet {
	final IdentifiedItem owner;

	IdTreeSet(IdentifiedItem owner) {
		this.owner = owner;
		this.add(this.owner.getId());
	}
}
