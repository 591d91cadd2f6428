package com.welvera.android.domovea.bo;

/**
 * Energy of one or several devices summed over a period.
 */
public class AggregateMeasureEnergy {

	/** Consumption over the period, null when no history covers it. */
	public Double consumption;

	/** Cost over the period, as the server gave it hour by hour, null when no history has one. */
	public Double cost;
}
