/*
 * Shows the layout used to choose the default temperature indicator; the base action-bar activity
 * supplies the rest of the behaviour.
 */
package com.welvera.android.domovea.ui.smartphone.settings;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class DefaultTemperatureActivity extends DomoveaSmartphoneActionBarActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_settings_defaulttemperatureactivity);
    }
    
}
