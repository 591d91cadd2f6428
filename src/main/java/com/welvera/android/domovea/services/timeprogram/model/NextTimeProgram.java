package com.welvera.android.domovea.services.timeprogram.model;

import java.util.Calendar;

/**
 * One coming moment at which time program steps run. isHouseStatusImpacted tells that a house
 * status can stop one of the programs of that moment.
 */
public class NextTimeProgram {

	public final Calendar date;
	public final boolean isHouseStatusImpacted;

	public NextTimeProgram(Calendar date, boolean isHouseStatusImpacted) {
		this.date = date;
		this.isHouseStatusImpacted = isHouseStatusImpacted;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		NextTimeProgram that = (NextTimeProgram) obj;
		return isHouseStatusImpacted == that.isHouseStatusImpacted
				&& date.getTimeInMillis() == that.date.getTimeInMillis();
	}

	@Override
	public int hashCode() {
		long millis = date.getTimeInMillis();
		return 31 * (int) (millis ^ (millis >>> 32)) + (isHouseStatusImpacted ? 1 : 0);
	}

	@Override
	public String toString() {
		return "NextTimeProgram{date=" + date.getTime() + ", isHouseStatusImpacted=" + isHouseStatusImpacted + '}';
	}
}
