/*
 * Hosts EnergySettingsNumberFragment, turning the launching intent's extras into its arguments,
 * and chooses the action bar title.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataFormatEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.utils.UnitEnum;

public class EnergySettingsNumberActivity extends DomoveaSmartphoneActionBarActivity {

	private Integer titleId;
	private String titleName;
	private Device device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		device = b.getParcelable("Device");
		// Defaults to -1, so titleId is never null and only a positive id counts as set.
		titleId = b.getInt("TitleId", -1);
		titleName = b.getString("TitleName");
		Double value = null;
		// The value arrives as a string and must parse as a double; the fragment receives it as a
		// Double.
		if (b.containsKey("Value") && b.getString("Value") != null) {
			value = Double.parseDouble(b.getString("Value"));
		}
		UnitEnum unit = (UnitEnum) b.getSerializable("Unit");
		String unitLabel = b.getString("UnitLabel");
		int maxDigits = b.getInt("MaxDigits", -1);
		// The data format travels as an enum ordinal and defaults to POSITIVE.
		int dataFormat = b.getInt("DataFormat", DataFormatEnum.POSITIVE.ordinal());

		setContentView(R.layout.smartphone_energy_energysettingsactivity);
		EnergySettingsNumberFragment fragment = EnergySettingsNumberFragment.newInstance(device, value, unit, unitLabel, maxDigits, DataFormatEnum.values()[dataFormat]);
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
		// The title falls back in order: string resource, explicit name, device name, then an
		// empty string.
		return (titleId != null && titleId > 0) ? getString(titleId) : ((titleName != null) ? titleName : ((device != null) ? device.objectName : ""));
	}

}
