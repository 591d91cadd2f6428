/*
 * UI callbacks signalling that week models, the calendar or programs changed, carrying no data.
 */
package com.welvera.android.domovea.services.timeprogram;

public interface UiTimeProgramListener {

    public void onWeekModelChanged();

    public void onCalendarChanged();

    public void onTimeProgramChanged();
}
