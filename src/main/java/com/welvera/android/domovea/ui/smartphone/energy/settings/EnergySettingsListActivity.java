/*
 * Hosts EnergySettingsListFragment, passing it the selected index, the string choices and the
 * device from the launching intent, and titles the action bar from an optional string resource id.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;

public class EnergySettingsListActivity extends DomoveaSmartphoneActionBarActivity {

	private Integer titleId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		// getInt returns 0 when "TitleId" is absent, so titleId is left null in that case.
		titleId = b.containsKey("TitleId") ? Integer.valueOf(b.getInt("TitleId")) : null;
		// Defaults to the first entry when absent.
		int selectedIndex = b.getInt("SelectedIndex", 0);
		ArrayList<String> modelList = b.getStringArrayList("ModelList");
		Device device = b.getParcelable("Device");

		setContentView(R.layout.smartphone_energy_energysettingsactivity);
		EnergySettingsListFragment fragment = EnergySettingsListFragment.newInstance(selectedIndex, modelList, device);
		// On recreation the fragment manager restores the fragment already added, so a new one is
		// added only on first creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, fragment).commit();
		}
	}
	
	@Override
	public ImageButtonData getActionBarRightButton() {
		return null;
	}
	
	@Override
	public CharSequence getActionBarTitle() {
		return (titleId != null) ? getString(titleId) : null;
	}

}
