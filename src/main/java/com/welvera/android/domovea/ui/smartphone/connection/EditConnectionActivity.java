/*
 * Hosts the screen for editing saved servers: after setting its layout it finds the embedded
 * EditConnectionFragment and gives it a callback that opens MenuActivity and then finishes this
 * activity.
 */
package com.welvera.android.domovea.ui.smartphone.connection;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;

public class EditConnectionActivity extends BindedDomoveaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_connection_editconnectionactivity);

        EditConnectionFragment fragment = (EditConnectionFragment) getSupportFragmentManager().findFragmentById(
                R.id.editconnection_fragment);
        fragment.setConnectionAction(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(EditConnectionActivity.this, MenuActivity.class);
                startActivity(intent);
                // Finishing after startActivity takes this screen off the back stack, so pressing
                // back from the menu does not return here.
                finish();
            }
        });

    }

}
