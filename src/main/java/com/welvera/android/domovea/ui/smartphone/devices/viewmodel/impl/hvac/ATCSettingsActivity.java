/*
 * Shows the ATC settings screen for one device. It reads the device from the launching Intent,
 * inflates the layout that holds the fragment container and, on first creation only, adds an
 * ATCSettingsFragment for that device. The action bar shows the device name and no right button.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

/**
 * Activity to display the ATC settings.
 */
public class ATCSettingsActivity extends
		DomoveaSmartphoneActionBarActivity {

	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		// Stops early when the Intent lacks the "DataObject" extra, because device is needed here
		// and later by getActionBarTitle.
		if (b == null || !b.containsKey("DataObject")) {
			throw new IllegalStateException(
					"EnergySettingsActivity need an Intent with a DataObject or an DataObjectList");
		}

		device = (Device) b.getParcelable("DataObject");

		setContentView(R.layout.smartphone_energy_energysettingsactivity);

		// add the settings fragment
		if (savedInstanceState == null) {
			// On recreation the fragment manager restores the fragment it already holds, so adding
			// it again would stack a second copy.
			ATCSettingsFragment fragment = ATCSettingsFragment
					.newInstance(device);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_layout, fragment, "SettingsFragment")
					.commit();
		}
	}

	@Override
	public ImageButtonData getActionBarRightButton() {
		return null;
	}

	@Override
	public CharSequence getActionBarTitle() {
		return device.objectName;
	}

}
