/*
 * Requires a Device extra and hosts EnergySettingsTariffFragment with that device plus an energy
 * unit and a coefficient taken from the intent.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.utils.UnitEnum;

public class EnergySettingsTariffActivity extends DomoveaSmartphoneActionBarActivity {

	private Device device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b == null || !b.containsKey("Device")) {
			// Stops at once when the intent has no extras or no device.
			throw new IllegalStateException("EnergySettingsTariffActivity need an Intent with a Device");
		}
		device = b.getParcelable("Device");
		setContentView(R.layout.smartphone_energy_energysettingsactivity);
		// EnergyUnit is an ordinal into UnitEnum; missing extras read as 0, which gives the first
		// unit and a zero coefficient.
		EnergySettingsTariffFragment fragment = EnergySettingsTariffFragment.newInstance(device, UnitEnum.values()[b.getInt("EnergyUnit")] ,b.getInt("Coeff"));
		if (savedInstanceState == null) {
			// Tagged "SettingsFragment" and added only on first creation; a recreated activity
			// keeps the restored fragment.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, fragment, "SettingsFragment").commit();
		}
	}
	
	@Override
	public ImageButtonData getActionBarRightButton() {
		return null;
	}
	
	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.measure_settings_tariff);
	}
}
