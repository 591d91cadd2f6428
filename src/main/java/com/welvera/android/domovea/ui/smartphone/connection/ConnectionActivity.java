/*
 * Hosts the connection screen: after setting its layout it finds the embedded ConnectionFragment
 * and gives it a callback that calls gotoHomeActivity.
 */
package com.welvera.android.domovea.ui.smartphone.connection;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;

public class ConnectionActivity extends BindedDomoveaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_connection_connectionactivity);

        // The cast assumes the layout's dashboard_fragment slot holds a ConnectionFragment, and
        // the lookup must come after setContentView or nothing is found.
        ConnectionFragment fragment = (ConnectionFragment) getSupportFragmentManager().findFragmentById(
                R.id.dashboard_fragment);
        fragment.setConnectionAction(new Runnable() {
            @Override
            public void run() {
                gotoHomeActivity();
            }
        });

    }

}
