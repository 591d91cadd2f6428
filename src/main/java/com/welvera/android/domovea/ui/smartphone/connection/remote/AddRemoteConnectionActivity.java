/*
 * Hosts the remote login fragment and, on a successful connection, opens the menu screen and
 * finishes itself, so going back from the menu does not return here. If the user leaves with back
 * instead, it first calls bypassAutomaticConnectionOneTime on the settings service.
 */
package com.welvera.android.domovea.ui.smartphone.connection.remote;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;

public class AddRemoteConnectionActivity extends BindedDomoveaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_connection_remote_addremoteconnectionactivity);

        AddRemoteConnectionFragment fragment = (AddRemoteConnectionFragment) getSupportFragmentManager()
                .findFragmentById(R.id.add_remote_connection_fragment);

        fragment.setConnectionAction(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(AddRemoteConnectionActivity.this, MenuActivity.class);

                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // manager can still be null when the service binding has not completed; back then just
        // closes the screen and leaves the settings untouched.
        if (manager != null) {
            manager.getBusinessService(SettingsService.class).bypassAutomaticConnectionOneTime();
        }
        super.onBackPressed();
    }
}
