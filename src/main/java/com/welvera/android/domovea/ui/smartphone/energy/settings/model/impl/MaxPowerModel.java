/*
 * Supplies one energy-settings cell that shows a device's maximum power and lets the user edit it.
 * The value is read as a string from the device's metadata map and shown formatted in watts. A
 * click hands that raw string, the unit, the title and the data format to
 * EnergySettingsNumberActivity. The edited result comes back to the hosting activity's
 * onActivityResult under REQUEST.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataFormatEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.smartphone.energy.settings.EnergySettingsNumberActivity;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.EnergySettingsCellModel;
import com.welvera.android.domovea.utils.UnitEnum;

public class MaxPowerModel implements EnergySettingsCellModel {

	/**
	 * Request code that tags the number-entry result so the host activity can tell it apart from
	 * its other results.
	 */
	public static final int REQUEST = 0;
	private static final int LABEL_ID = R.string.measure_energy_maxpower;

	private final Device device;
	private final Context context;

	public MaxPowerModel(final Context context, final Device device) {
		this.context = context;
		this.device = device;
	}

	@Override
	public String getPropertyName() {
		return this.context.getString(LABEL_ID);
	}

	@Override
	public String getValueFirstLine() {
		// parseDouble throws if the stored string is null or not numeric, and there is no
		// fallback. The metadata entry must therefore be present and numeric whenever this cell is
		// rendered.
		final double value = Double.parseDouble(this.device.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_POWER.id));
		return UnitUtils.formatUnit(Double.valueOf(value), UnitEnum.WATT);
	}

	@Override
	public String getValueSecondLine() {
		return null;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// startActivityForResult needs an activity, so with any other kind of context the
				// click silently does nothing.
				if (context instanceof DomoveaActivity) {
					final Intent intent = new Intent();
					intent.setClass(context, EnergySettingsNumberActivity.class);
					intent.putExtra("Device", device);
					// The unparsed metadata string is passed, so the editor receives exactly what
					// is stored rather than the formatted text shown in the cell.
					intent.putExtra("Value", device.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_POWER.id));
					intent.putExtra("Unit", UnitEnum.WATT);
					intent.putExtra("TitleId", LABEL_ID);
					intent.putExtra("MaxDigits", 0);
					// Only the ordinal is sent, so the receiver must map it back by position;
					// reordering DataFormatEnum constants would change its meaning.
					intent.putExtra("DataFormat", DataFormatEnum.MAX_POWER.ordinal());
					((DomoveaActivity) context).startActivityForResult(intent, REQUEST);
				}
			}
		};
	}

}
