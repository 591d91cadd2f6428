/*
 * Hosts the connection fragment from its layout and has it open the home activity once a
 * connection succeeds.
 */
package com.welvera.android.domovea.ui.tablet.connection;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;

public class ConnectionActivity extends BindedDomoveaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_connection_connectionactivity);

		ConnectionFragment connectionFragment = (ConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);

		// The fragment hands this action to its connect task in onManagerReady, so it has to be
		// set before then.
		connectionFragment.setConnectionAction(new Runnable() {
			public void run() {
				ConnectionActivity.this.gotoHomeActivity();
			}
		});
	}
}
