/*
 * Shows the about layout, with a left action-bar button labelled with the back string that runs
 * the same handling as the system back key.
 */
package com.welvera.android.domovea.ui.smartphone.settings;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class AboutActivity extends DomoveaSmartphoneActionBarActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_settings_aboutactivity);
    }
    
    @Override
    public ButtonData getActionBarLeftButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed finishes this screen by default, which returns to the settings
                // list that opened it.
                onBackPressed();
            }
        };

        return new ButtonData(clickListener, getString(R.string.back_key), true);
    }
}
