/*
 * Shows the layout used to choose the default group; the base action-bar activity supplies the
 * rest of the behaviour.
 */
package com.welvera.android.domovea.ui.smartphone.settings;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class DefaultGroupActivity extends DomoveaSmartphoneActionBarActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_settings_defaultgroupactivity);
    }
    
}
