package com.welvera.android.domovea.utils;

public class NumericUtils {

	public static boolean isValueValid(Double value) {
		return (value != null) && !value.isNaN() && !value.isInfinite();
	}

	/**
	 * Null, NaN and infinite operands are skipped, the way SQL SUM skips NULL. sum(2.0, null) =
	 * 2.0. Two invalid operands, or a sum overflowing to infinity, give 0.0.
	 */
	public static Double sumDoubleLikeSQL(Double a, Double b) {
		Double result;
		if (isValueValid(a)) {
			if (isValueValid(b)) {
				result = a + b;
			} else {
				result = a;
			}
		} else {
			result = b;
		}

		return forceInvalidValueToZero(result);
	}

	/**
	 * An invalid a acts as zero, so substract(null, 3.0) = -3.0. Two invalid operands give 0.0.
	 */
	public static Double substractDoubleLikeSQL(Double a, Double b) {
		Double result;
		if (isValueValid(a)) {
			if (isValueValid(b)) {
				result = a - b;
			} else {
				result = a;
			}
		} else if (isValueValid(b)) {
			result = -b;
		} else {
			result = b;
		}

		return forceInvalidValueToZero(result);
	}

	/**
	 * Return the value of a if it is a valid, NaN otherwise
	 * */
	private static Double forceInvalidValueToNaN(Double a) {
		return isValueValid(a) ? a : Double.NaN;
	}

	/**
	 * Return the value of a if it is a valid, 0 otherwise
	 * */
	private static Double forceInvalidValueToZero(Double a) {
		return isValueValid(a) ? a : 0;
	}

}
