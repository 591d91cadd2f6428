/*
 * Base for time-program records: a mutable int id plus a fixed TargetTypeEnum. Two items are equal
 * only when they share runtime class, id and type. The hash is 31 × id plus the type's hash, so an
 * id must not change while the item sits in a hash-based collection.
 */
package com.welvera.android.domovea.services.timeprogram.model;

public abstract class TimeProgramItem {

	public int id;
	public final TargetTypeEnum type;

	/**
	 * Package-private, so only classes in this package can extend it, and each subclass passes its
	 * own type.
	 */
	TimeProgramItem(TargetTypeEnum type) {
		this.type = type;
	}

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        TimeProgramItem that = (TimeProgramItem) obj;

        if (id != that.id) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
