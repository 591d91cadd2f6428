package com.welvera.android.domovea.ui.tablet.connection.local;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.connection.local.AddLocalConnectionFragment;
import com.welvera.android.domovea.ui.common.connection.local.ManualAddLocalConnectionFragment;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;

/**
 * Tablet screen that adds a local server, started for a result by the connection screen: first
 * the servers found on the network, then, on request, the entry of a name or address (Back
 * returns to the found servers). A server added ends the screen with RESULT_OK.
 */
public class AddLocalConnectionActivity extends BindedDomoveaActivity {

	private final Runnable actionIfSucceed = new Runnable() {
		@Override
		public void run() {
			setResult(Activity.RESULT_OK);
			finish();
		}
	};

	private final Runnable actionAddManualLocalServer = new Runnable() {
		@Override
		public void run() {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.add_local_connection_container, new ManualAddLocalConnectionFragment());
			transaction.addToBackStack(null);
			transaction.commit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_connection_local_addlocalconnectionactivity);
		setResult(Activity.RESULT_CANCELED);

		// After a recreation the fragment manager restores the shown fragment itself.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.add_local_connection_container, new AddLocalConnectionFragment());
			transaction.commit();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Set on every attach, so restored fragments get them too.
		if (fragment instanceof AddLocalConnectionFragment) {
			AddLocalConnectionFragment addFragment = (AddLocalConnectionFragment) fragment;
			addFragment.setAddmanualLocalAction(actionAddManualLocalServer);
			addFragment.setActionIfSucceed(actionIfSucceed);
		} else if (fragment instanceof ManualAddLocalConnectionFragment) {
			((ManualAddLocalConnectionFragment) fragment).setActionIfSucceed(actionIfSucceed);
		}
	}
}
