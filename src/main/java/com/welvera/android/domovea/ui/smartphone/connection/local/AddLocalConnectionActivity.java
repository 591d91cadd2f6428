/*
 * Hosts the fragment for adding a local connection and hands it two callbacks: one opens the
 * manual-entry screen, the other returns to the connection screen once adding succeeds. Both start
 * their target with FLAG_ACTIVITY_CLEAR_TOP, so if that target is already in the task it is
 * brought forward and the activities above it are closed.
 */
package com.welvera.android.domovea.ui.smartphone.connection.local;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.connection.local.AddLocalConnectionFragment;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity;

public class AddLocalConnectionActivity extends BindedDomoveaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartphone_connection_local_addlocalconnectionactivity);

        // The fragment is declared in the layout set just above, so setContentView must run first
        // for this lookup to find it.
        AddLocalConnectionFragment fragment = (AddLocalConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.add_local_connection_fragment);

        fragment.setAddmanualLocalAction(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(AddLocalConnectionActivity.this, ManualAddLocalConnectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        fragment.setActionIfSucceed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(AddLocalConnectionActivity.this, ConnectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes preventAutoconnect as true to the connection screen; the manual flow's
                // success path sends no such extra.
                intent.putExtra("preventAutoconnect", true);
                startActivity(intent);
            }
        });
    }
}
