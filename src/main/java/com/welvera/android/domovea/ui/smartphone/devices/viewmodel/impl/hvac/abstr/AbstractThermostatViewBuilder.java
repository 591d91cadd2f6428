/*
 * Base view builder for thermostats: the cell gets an expandable part with two pairs of mode
 * buttons and a state part with a status image and text, and the detail screen gets setpoint,
 * heating/cooling and ATC-settings sections. Every overridden method uses
 * abstractThermostatViewBuilderHelper, which is never assigned here, so a subclass must set it
 * before these methods run. Subclasses also supply prepareHeatingCoolingPart. All thermostat
 * subclasses report the same view-model type.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr;

import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.ATCSettingsActivity;

/**
 * Abstract {@link DeviceViewBuilder} for HVAC thermostats.
 */
public abstract class AbstractThermostatViewBuilder extends DeviceViewBuilder {
	
	/** ViewBuilderHelper for getting all Thermostat commands */
	protected AbstractThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;

	
	public AbstractThermostatViewBuilder(Device dataObject , ViewBuilderArgs args) {
		super(dataObject , args);
	}
	
	@Override
	protected boolean hasExpandablePart() {
		// The expandable part exists only when the helper is in display mode.
		return abstractThermostatViewBuilderHelper.isDisplayMode();
	}
	
	@Override
	protected View prepareExpandablePartForCellView(View view) {
		ExpandablePartViewHolder expandablePartViewHolder;
		// The stub is inflated once and its holder is stored in the tag; recycled views reuse it,
		// and both button pairs are prepared again on each call.
		if (view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_thermostat_expandablepart_viewmodel);
			view = ((ViewStub) view).inflate();
			expandablePartViewHolder = new ExpandablePartViewHolder();
			// Each part holds two buttons: comfort and economy first, then standby and building
			// protection.
			expandablePartViewHolder.firstButtonsPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.first_buttons_part),2);
			expandablePartViewHolder.secondButtonsPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.second_buttons_part),2);
			view.setTag(expandablePartViewHolder);
		} 
		else {
			expandablePartViewHolder =  (ExpandablePartViewHolder) view.getTag();
		}
		
		prepareFirstButtonsPart(expandablePartViewHolder.firstButtonsPart);
		prepareSecondButtonsPart(expandablePartViewHolder.secondButtonsPart);
		
		// Display mode is checked again here, and the part is removed with GONE when it is off.
		if (abstractThermostatViewBuilderHelper.isDisplayMode())
			view.setVisibility(View.VISIBLE);
		else 
			view.setVisibility(View.GONE);
		
		return view;
	}
	
	/** Prepare first buttons part. */
	protected void prepareFirstButtonsPart(View view) {
		ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		commandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getComfortCommand());
		commandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getEconomyCommand());
		commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
	}
	
	protected void prepareSecondButtonsPart(View view) {
		ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		commandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getStandbyCommand());
		// Building protection is given the heating drawable and the heating string key for its
		// button.
		commandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getBuildingProtectionCommand(R.drawable.stateindication_thermostat_b_buildingprotectionheatingw, R.string.building_protection_heating_key));
		commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
	}
	
	
	@Override
	protected View prepareStatePartForCellView(View view) {
		AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder fixedStatusPartViewHolder;
		// Same stub-then-tag pattern as the expandable part; the helper fills the status image and
		// text on every call.
		if(view instanceof ViewStub){
			((ViewStub)view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_thermostat_statepart);
			view = ((ViewStub)view).inflate();
			fixedStatusPartViewHolder = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();
			fixedStatusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
			fixedStatusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
			view.setTag(fixedStatusPartViewHolder);
		}
		else {
			fixedStatusPartViewHolder = (AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder) view.getTag();
		}
		abstractThermostatViewBuilderHelper.handleStatus(fixedStatusPartViewHolder);
		
		return view;
	}
	
	
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_thermostat_detailpart_viewmodel);
		View view = viewStub.inflate();

		// The setpoint and heating/cooling sections are added only when the helper flags them, and
		// the second one goes to the subclass.
		if(abstractThermostatViewBuilderHelper.isDisplaySetPoint())
				abstractThermostatViewBuilderHelper.prepareSetpointPart(view);
		if(abstractThermostatViewBuilderHelper.isDisplayHeatingColling())
				prepareHeatingCoolingPart(view);
		
		ImageButton settingsButton = (ImageButton) view.findViewById(R.id.atc_settings_button);
		// The settings button is shown only for ATC thermostats. A click opens ATCSettingsActivity
		// with the device under the "DataObject" extra, and the Parcelable cast throws
		// ClassCastException if the device does not implement Parcelable.
		if (abstractThermostatViewBuilderHelper.isATC()) {
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/** Set parameters */
					IntentHelper.goToActivity(context, ATCSettingsActivity.class, "",
							new IntentHelper.IntentPutExtra() {

								@Override
								public void putExtra(Intent i) {
									i.putExtra("DataObject", (Parcelable) dataObject);
								}
							});
				}
			});
		} else {
			settingsButton.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/** Prepare the mode Part (heating, cooling, etc.). */	
	protected abstract void prepareHeatingCoolingPart(View view);
	
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.THERMOSTAT_VIEWMODEL_TYPE;
	}


	public static class ExpandablePartViewHolder{
		/** The firstButtonsPart view of Thermostat view */
		public View firstButtonsPart;
		/** The secondButtonsPart view of Thermostat view */
		public View secondButtonsPart;
	}

}
