package com.welvera.android.domovea.bo;

/**
 * Energy of one or several devices summed over a period.
 */
public class AggregateMeasureEnergy {

	/** Consumption over the period, null when no history covers it. */
	public Double consumption;
}
