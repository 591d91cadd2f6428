package com.welvera.android.domovea.ui.common.support.tools;

import android.content.Context;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.utils.UnitEnum;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/** 
 * Formats measured values: the value is converted into the displayable unit
 * (the next bigger unit while the value exceeds the unit's boundary), rounded
 * according to the unit and formatted with or without the unit symbol.
 * If the value can't be computed, the undefined measure is returned.
 * 
 */
public class UnitUtils {
	/**
	 * Compared with the parsed formatted text to detect a negative value that prints as zero.
	 */
	private static double zero = 0d;

    /**<p>
     * Formatiert einen String aus dem angegebenen Wert und der Unit.
     * Der Wert wird vorher in die anzeigbare Unit umgerechnet; die angezeigte
     * Unit kann daher von der angegebenen Unit verschieden sein.</p>
     *
     * @param value Wert
     * @param unit Unit für diesen Wert
    *
     * @return compound String (Wert + Unit)
     */
    public static String formatUnit(final Double value, final UnitEnum unit)
    {
        String formattedUnit;
        
        // The displayed unit may differ from the given one: a value above its unit's boundary
        // moves to the next unit.
        final Measure measure = convertToDisplayableUnit(unit, value);
        
        final Double unitConvertedvalue = measure.getValue();
        final UnitEnum displayUnit = measure.getUnit();
        
        final BigDecimal bigDecimal = preprocessValueBeforeFormat(unitConvertedvalue, displayUnit);

        final StringBuilder formattedUnitBuffer = getFormattedValue(bigDecimal, displayUnit);
        // For an undefined value the unit symbol is still appended after the undefined-measure
        // text.
        if (displayUnit != null) {
            if (displayUnit.needSpaceBetweenMeasureAndUnit)
                formattedUnitBuffer.append(" ");
            formattedUnitBuffer.append(displayUnit.unit);
        }
        formattedUnit = formattedUnitBuffer.toString();
        
        return formattedUnit;
    }
    
    public static String formatValue(final Double value, final UnitEnum unit)
    {
        String formattedUnit;
        
        final Measure measure = convertToDisplayableUnit(unit, value);
        
        final Double unitConvertedvalue = measure.getValue();
        final UnitEnum displayUnit = measure.getUnit();
        
        final BigDecimal bigDecimal = preprocessValueBeforeFormat(unitConvertedvalue, displayUnit);

        // Same steps as formatUnit, but without the unit symbol.
        final StringBuilder formattedUnitBuffer = getFormattedValue(bigDecimal, displayUnit);
        formattedUnit = formattedUnitBuffer.toString();
        
        return formattedUnit;
    }
    

	/**
	 * Rundet den Wert entsprechend der Rundungsart der angezeigten Unit.
	 * 
	 * @param unitConvertedvalue
	 *            Wert in der angezeigten Unit.
	 * @param displayUnit
	 *            angezeigte Unit für diesen Wert
	 * @return verarbeiteter Wert, oder null falls der Wert null, NaN oder unendlich ist.
	 */
	public static BigDecimal preprocessValueBeforeFormat(final Double unitConvertedvalue, final UnitEnum displayUnit) {
		BigDecimal bigDecimal = null;
        if (unitConvertedvalue != null ) {
        	//NaN and infinite values can't be formatted
        	if (Double.isNaN(unitConvertedvalue) || Double.isInfinite(unitConvertedvalue)) {
        		return bigDecimal;
        	}
        	// Without a unit, one digit is the default but no rounding is applied here;
        	// DecimalFormat limits the digits later.
        	int digitsAfterDecimalPoint = 1;
            if (displayUnit != null)
            	digitsAfterDecimalPoint = displayUnit.digitsAfterDecimalPoint;
            
            // DECIMAL64 keeps 16 significant digits, which trims the binary noise of the double.
            bigDecimal = new BigDecimal(unitConvertedvalue, MathContext.DECIMAL64);
            if (displayUnit != null) {
            	switch(displayUnit.roundType) {
            	case ROUND:
            	// HALF_DOWN: with one digit, 2.25 becomes 2.2 and 2.26 becomes 2.3.
            	bigDecimal = bigDecimal.setScale(digitsAfterDecimalPoint, RoundingMode.HALF_DOWN);
                break;
                        
                case TRUNCATE:
                	// DOWN truncates toward zero: -1.29 becomes -1.2.
                	bigDecimal = bigDecimal.setScale(digitsAfterDecimalPoint,RoundingMode.DOWN);
                break;
                
                case ROUND_TO_SEMI:
                	// Ignores digitsAfterDecimalPoint and rounds to the nearest 0.5.
                	bigDecimal = roundToSemi(bigDecimal);
                break;                
                default:
                	// Any new round type needs a case here, or formatting throws.
                	throw new IllegalStateException("Not implemented rounding mode " + displayUnit.roundType);
            	}
                

            }
        }

		return bigDecimal;
	}
    /**
     * Formatiert Wert 
     * 
     * @param bigDecimal Berechneter Wert (z.B. unit change done)
     * @param displayUnit angezeigte Unit
     * @return der formatierte Wert
     */
	private static StringBuilder getFormattedValue(BigDecimal bigDecimal,final UnitEnum displayUnit) {
		final StringBuilder FormattedValueBuffer = new StringBuilder();

		if (bigDecimal == null) {
            FormattedValueBuffer.append(MeasureUtils.getUndefinedMeasure(null));
        } else {
        	int digitsAfterDecimalPoint = 1;
        	if (displayUnit != null)
        		digitsAfterDecimalPoint = displayUnit.digitsAfterDecimalPoint;      	

        	final DecimalFormat df = new DecimalFormat();
        	df.setDecimalSeparatorAlwaysShown(false);
        	
            df.setMaximumFractionDigits(digitsAfterDecimalPoint);
            // Grouping size 0 turns grouping off, so a comma can only be the decimal separator.
            df.setGroupingSize(0);
            // Fraction digits are padded only for non-integral values: with two digits, 3.5 prints
            // as 3.50 and 4.00 prints as 4.
            if (bigDecimal.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) != 0) {            
            	df.setMinimumFractionDigits(digitsAfterDecimalPoint);
            }
            
            String FormattedValue = df.format(bigDecimal);
            // drop the sign of a negative value that is formatted as zero
            if (bigDecimal.signum() == -1){            
            	// Normalises a comma separator and the Unicode minus so parseDouble accepts the
            	// text; -0.01 without a unit prints "-0" and becomes "0".
            	String tmpFormattedValue = FormattedValue.replaceAll(",", ".").replaceAll("\u2212", "-");
            	if (Double.parseDouble(tmpFormattedValue) == zero) {
            		FormattedValue = FormattedValue.substring(1);
            	}
            }
            FormattedValueBuffer.append(FormattedValue);
        }
		
		return FormattedValueBuffer;
	}
	
    public static String formatUnit(Float value, final UnitEnum unit) {
    	Double tmpValue = null;
    	// A null Float stays null and is formatted as undefined.
    	if (value != null)
    		tmpValue = new Double(value);
    	return formatUnit(tmpValue, unit);
    }
    
    public static final String formatZeroValueForUnit(UnitEnum unit) {
    	// Runs through the normal conversion and rounding, so the result follows the unit's digit
    	// rules.
    	return formatUnit(new Float(0), unit);
    }
    

    private static BigDecimal roundToSemi(final BigDecimal val) {
    	// Doubling, rounding half up and halving gives 0.5 steps: 2.3 becomes 2.5, 2.2 becomes 2,
    	// -1.25 becomes -1.5; the division by 2 is always exact.
    	return val.multiply(BigDecimal.valueOf(2)).setScale(0,BigDecimal.ROUND_HALF_UP).divide(BigDecimal.valueOf(2));
    }

    private static boolean hasToChangeUnit(final Double unconvertedUnitValue,
			final UnitEnum initialUnit) {

		boolean hasToUpgradeUnit = false;
		// The absolute value is tested, so negative values change unit just like positive ones.
		Double absValue = Math.abs(unconvertedUnitValue);

		UnitEnum.BoundaryType boundaryType = initialUnit.boundaryType;
		
        // With boundary 1000, INCLUDED keeps 1000 in this unit and EXCLUDED moves it up; any other
        // boundary type never changes the unit.
        if (boundaryType == UnitEnum.BoundaryType.INCLUDED)
        	hasToUpgradeUnit = (absValue  > initialUnit.maxBoundary);
        else if (boundaryType == UnitEnum.BoundaryType.EXCLUDED)
        	hasToUpgradeUnit = (absValue >= initialUnit.maxBoundary);

		return hasToUpgradeUnit;
	}
    
    /**<p>
     * Rechnet den Wert in die anzeigbare Unit um: solange der Wert die Grenze
     * der Unit überschreitet, wird er in die nächstgrößere Unit umgerechnet.
     * </p>
     *
     * @param initialUnit
     *            Initial-Unit für das Paar Wert.
     * @param initialValue
     *            zu verarbeitender Wert.
     *
     * @return Paar, in dem Einheit und Wert zueinander passen.
     */
    public static Measure convertToDisplayableUnit(final UnitEnum initialUnit, final Double initialValue)
    {        
        final Measure initialUM = new Measure(initialValue, initialUnit);
        return convertToDisplayableUnit(initialUM);
    }

    public static Measure convertToDisplayableUnit(final Measure _initialUM)
    {
    	Measure finalUM = null;
    	
    	if (_initialUM == null) {
    		// Null input gives null; the two-argument overload never passes null.
    		return null;
    	}
    	
        Double returnedValue = _initialUM.getValue();
        UnitEnum displayUnit = _initialUM.getUnit();
        // maxBoundary 0 marks a unit with no larger unit; the loop may step through several units.
        while (displayUnit != null && returnedValue != null && displayUnit.maxBoundary != 0 && hasToChangeUnit(returnedValue, displayUnit)) {        	 
            // The factor is truncated to an int, and with a null factor the unit changes but the
            // value does not. Example: 1500 with boundary 1000 and factor 1000 becomes 1.5 of the
            // next unit.
            if (displayUnit.factorConvert != null)
                returnedValue = returnedValue / displayUnit.factorConvert.intValue();       
            displayUnit = UnitEnum.getById(displayUnit.keyOfMoreUnitLinked);
        } 
        finalUM = new Measure(returnedValue, displayUnit);
        return finalUM;
    }

	public static String getCurrencySymbol()
	{
		// Empty when no house is selected.
		return ServicesContext.getInstance().currentHouse != null ? ServicesContext.getInstance().currentHouse.currencySymbol : "";
	}

	public static String getCurrencySymbolPerDay(Context context)
	{
		// With no house selected, the result starts with "/".
		return UnitUtils.getCurrencySymbol() + "/" + context.getResources().getString(R.string.day_symbol);
	}

}
