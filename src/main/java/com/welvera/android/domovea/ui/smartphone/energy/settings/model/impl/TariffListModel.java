/*
 * Supplies the tariff cell. It shows the first tariff's display name and that tariff's cost
 * multiplied by coeff, per energy unit. A click opens the tariff editing screen with the device,
 * energy unit and coefficient. Only the first list entry is displayed, and an empty list yields
 * null on both lines.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.smartphone.energy.settings.EnergySettingsTariffActivity;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.EnergySettingsCellModel;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.List;

public class TariffListModel implements EnergySettingsCellModel {

	private final Context context;
	private final List<Tariff> tariffList;
	private final Device device;
	private final UnitEnum energyUnit;
	/**
	 * Multiplier applied to the tariff cost before display, and forwarded to the tariff screen so
	 * both show the same scale.
	 */
	private final int coeff;

	public TariffListModel(final Context context, final Device device, final List<Tariff> tariffList, final UnitEnum energyUnit, final int coeff) {
		this.context = context;
		this.tariffList = tariffList;
		this.device = device;
		this.energyUnit = energyUnit;
		this.coeff = coeff;
	}

	@Override
	public String getPropertyName() {
		return this.context.getString(R.string.measure_settings_tariff);
	}

	@Override
	public String getValueFirstLine() {
		return this.tariffList.size() > 0 ? this.tariffList.get(0).getDisplayName(this.context) : null;
	}

	@Override
	public String getValueSecondLine() {
		// For example, a cost of 0.2 with coeff 1000 gives 200 formatted as a currency value. It
		// is followed directly by the currency symbol, a slash and the unit text, with no space
		// before the symbol.
		return this.tariffList.size() > 0 ? UnitUtils.formatValue(Double.valueOf(this.tariffList.get(0).cost * this.coeff), UnitEnum.CURRENCY)
				+ UnitUtils.getCurrencySymbol() + "/" + this.energyUnit.unit : null;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent();
				intent.setClass(TariffListModel.this.context, EnergySettingsTariffActivity.class);
				intent.putExtra("Device", TariffListModel.this.device);
				// The energy unit is sent as an ordinal, so its meaning depends on the declaration
				// order of UnitEnum.
				intent.putExtra("EnergyUnit", TariffListModel.this.energyUnit.ordinal());
				intent.putExtra("Coeff", TariffListModel.this.coeff);
				// Started without a request code, so no result returns to this cell; the edit
				// screen takes over from here.
				TariffListModel.this.context.startActivity(intent);
			}
		};
	}
}
