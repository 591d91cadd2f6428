package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Classe custom for make a year selector
 */
public class MeasureSettingsYearCustomPeriodView extends MeasureSettingsCustomPeriodView {

    public MeasureSettingsYearCustomPeriodView(Context ctx) {
        super(ctx);
    }

    public MeasureSettingsYearCustomPeriodView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public MeasureSettingsYearCustomPeriodView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    /**
     * Set -1 to year of the current date
     */
    @Override
    protected void minusAction() {
        // Calendar.add keeps the month and day, clamping invalid days; for example, 29 February
        // minus one year becomes 28 February.
        this.currentDate.add(Calendar.YEAR, -1);
    }

    /**
     * Set +1 to year of the current date
     */
    @Override
    protected void plusAction() {
        this.currentDate.add(Calendar.YEAR, 1);
    }

    /**
     * Get the year format
     * 
     * @return
     */
    @Override
    protected String getDateFormat() {
        // The label shows only the four-digit year; month and day are not displayed.
        return "yyyy";
    }

    /**
     * Get the current date +1 year
     * 
     * @return
     */
    @Override
    protected Calendar getMoreDate() {
        // This works on a clone so that currentDate itself is not moved.
        Calendar result = (Calendar) currentDate.clone();
        result.add(Calendar.YEAR, 1);
        return result;
    }

    /**
     * @return the current year
     */
    public int getValue() {
        return currentDate.get(Calendar.YEAR);
    }
}
