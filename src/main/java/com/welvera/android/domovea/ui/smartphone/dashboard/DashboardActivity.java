/*
 * Smartphone dashboard screen. It inflates the dashboard layout, supplies the action bar title and
 * a go-to-menu right button, and relays notification events to the dashboard fragment.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class DashboardActivity extends DomoveaSmartphoneActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_dashboard_activity);
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return getGoToMenuImageButton();
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.dashboard_title_key);
    }

    @Override
    protected void afterNotificationEvent() {
        super.afterNotificationEvent();
        // The fragment may be absent, in which case the relay is skipped. When it is present, its
        // handler is posted through runOnUiThread so it runs on the UI thread, whichever thread
        // delivered the event.
        final DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);

        if (fragment != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    fragment.onNotificationEvent();

                }
            });
        }
    }
}
