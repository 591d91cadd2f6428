/*
 * Tablet detail view for an electric energy meter that has no gauge. The constructor installs an
 * energy-specific helper. The prepare methods inflate the period and graphic layouts into stubs
 * and keep their text views. The helper later pushes values back through setEnergy, setCost and
 * setTotalEnergy, and each writes to its text view only once that view exists.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.ElectricEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractDeviceWithMeasureViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Map;

public class ElectricEnergyViewBuilder extends MixedElectricMeterViewBuilder {

	private TextView energyTextView;
	private TextView costTextView;
	private TextView periodTextView;
	private TextView energyTotalTextView;

	public ElectricEnergyViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);

		// Assigns the inherited energyViewBuilderHelper field with a helper given this builder's
		// services and listeners; handleDetailPartForDetailView later hands this builder to that
		// helper.
		this.energyViewBuilderHelper = new ElectricEnergyViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources, historyService, serverTimeService, historyListener, asyncTaskCleaner, context);
	}

	public ElectricEnergyViewBuilder(final Device dataObject, final ViewBuilderArgs args, final Map<Integer, AbstractDeviceWithMeasureViewBuilder.LazyLoadableView> pages) {
		this(dataObject, args);
		// Set after the chained constructor, so pages is still unset while the helper is being
		// built.
		this.pages = pages;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.ENERGY_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub) {
		// Returns no view, so this builder has no command-and-state section.
		return null;
	}

	@Override
	protected View preparePeriodPartInDetailPart(final ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.tablet_common_devices_energy_electric_period);
		final View v = viewStub.inflate();

		// When the period part cannot be shown, the three text views stay null and setEnergy and
		// setCost become no-ops; INVISIBLE still keeps the layout's space.
		if (canDisplayPeriodPart()) {
			periodTextView = (TextView) v.findViewById(R.id.energy_period_date);
			costTextView = (TextView) v.findViewById(R.id.energy_period_price);
			energyTextView = (TextView) v.findViewById(R.id.energy_period_energy);

			periodTextView.setText(R.string.today_maj);
		} else {
			v.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	@Override
	protected View prepareGraphicPartInDetailPart(ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_energy_elecenergy_graphicpart);
		View v = viewStub.inflate();

		energyTotalTextView = (TextView) v.findViewById(R.id.energy_total);

		return v;
	}

	@Override
	protected void handleDetailPartForDetailView() {
		energyViewBuilderHelper.handleDetailPartForDetailView(this);
	}

	@Override
	public void setEnergy(Double energy, UnitEnum unit) {
		if (energyTextView != null) {
			energyTextView.setText(UnitUtils.formatUnit(energy, unit));
		}
	}

	@Override
	public void setCost(Double cost) {
		if (costTextView != null) {
			// The currency symbol is appended straight after the formatted amount, with no
			// separator added here.
			costTextView.setText(UnitUtils.formatUnit(cost, UnitEnum.CURRENCY) + UnitUtils.getCurrencySymbol());
		}
	}

	@Override
	public void setTotalEnergy(Double totalEnergy, UnitEnum unit) {
		if (energyTotalTextView != null) {
			energyTotalTextView.setText(UnitUtils.formatUnit(totalEnergy, unit));
		}
	}

	@Override
	protected boolean hasDetailPart() {
		return true;
	}

	@Override
	public void reinitGauge(Map<Integer, String> newMetadatas) {
		// no gauge in views
	}
}
