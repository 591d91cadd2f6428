/*
 * Declares a dropdown list view whose items are gathering energy syntheses; all behaviour comes
 * from the generic DropDownList, and the three constructors just pass their arguments on, matching
 * the standard view constructors used from code and from XML.
 */
package com.welvera.android.domovea.ui.tablet.energy.popup.dropdown;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;

public class EnergyPopupDropDown extends DropDownList<GatheringEnergySynthesis> {
    @SuppressWarnings("unused")
    private static final String TAG = EnergyPopupDropDown.class.getSimpleName();

    public EnergyPopupDropDown(Context context) {
        super(context);
    }

    public EnergyPopupDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnergyPopupDropDown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
