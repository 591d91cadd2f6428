/*
 * Shows the code keyboard layout on a smartphone action-bar screen that has no right button and an
 * empty title. It finishes itself each time it is paused, so it never stays in the back stack to
 * be resumed later.
 */
package com.welvera.android.domovea.ui.smartphone.security;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class CodeKeyboardActivity extends DomoveaSmartphoneActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_security_code_keyboardactivity);
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return null;
    }

    @Override
    public CharSequence getActionBarTitle() {
        return "";
    }

    /**
     * Quit the activity as soon as it is paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        // finish comes after super.onPause so the normal pause completes first; any later return
        // has to launch this screen again.
        finish();
    }
}
