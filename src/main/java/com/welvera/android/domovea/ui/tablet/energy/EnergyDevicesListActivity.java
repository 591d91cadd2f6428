/*
 * Shows a plain device list on tablet. onCreate reads the parcelable list and an optional title
 * from the intent extras, and fails fast when the list key is missing. Once the manager is ready,
 * it adds a DeviceListFragment for those devices into the frame layout, on first creation only.
 */
package com.welvera.android.domovea.ui.tablet.energy;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import java.util.ArrayList;

/**
 * Tablet list of energy devices, shown when the energy synthesis cannot be: the devices come in
 * the "DataObjectList" extra, the title in "title".
 */
public class EnergyDevicesListActivity extends MenuActivity {

	private ArrayList<DataObject> dataObjectList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Throwing here means a caller that forgets the extra gets an immediate failure instead of
		// an empty screen.
		if (b == null || !b.containsKey("DataObjectList")) {
			throw new IllegalStateException("EnergyDevicesListActivity need a DataObjectList");
		}
		// This can still be null, which is why the fragment creation further down substitutes an
		// empty list.
		dataObjectList = b.getParcelableArrayList("DataObjectList");
		String title = b.getString("title");
		// When no title is passed, the generic energy label is used.
		setTitle(title != null ? title : getString(R.string.energy_key));
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.tablet_energy_energydeviceslistactivity;
	}

	@Override
	protected void selectMenuItem() {
		menuBar.setEnergySelected();
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// The fragment is added only without saved state. On recreation the fragment manager
		// restores the existing "deviceList" fragment, so adding it again would show two lists.
		if (savedInstanceState == null) {
			DeviceListFragment fragment = DeviceListFragment.newInstance(
					dataObjectList != null ? dataObjectList : new ArrayList<DataObject>(), false, null);
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "deviceList").commit();
		}
	}
}
