/*
 * Hosts the manual local-connection fragment and, when it reports success, reopens the connection
 * screen with FLAG_ACTIVITY_CLEAR_TOP. If that screen is already in the task it is reused, and any
 * activities above it, this one included, are closed.
 */
package com.welvera.android.domovea.ui.smartphone.connection.local;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.connection.local.ManualAddLocalConnectionFragment;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity;

public class ManualAddLocalConnectionActivity extends BindedDomoveaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_connection_local_manualaddlocalconnectionactivity);

        // The fragment is declared in that layout, so it can only be looked up after
        // setContentView.
        ManualAddLocalConnectionFragment fragment = (ManualAddLocalConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.manual_add_local_connection_fragment);

        fragment.setActionIfSucceed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(ManualAddLocalConnectionActivity.this, ConnectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // No extra is added here, unlike the success path in AddLocalConnectionActivity,
                // which sets preventAutoconnect.
                startActivity(intent);
            }
        });
    }
}
