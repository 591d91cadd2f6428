package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;

/**
 * Tablet builder for a two-button thermostat command that also shows the heating/cooling status
 * image handled by the thermostat helper.
 */
public class ThermostatButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {


	private final AbstractThermostatViewBuilderHelper helper;

	/**
	 * Gets the corresponding holder and inflates it.
	 *
	 * @param viewStub the view stub
	 * @return the inflated view
	 */
	public static View inflate(ViewStub viewStub){
		ThermostatButtonCommandViewHolder buttonCommandViewHolder = new ThermostatButtonCommandViewHolder();
		// Two buttons, matching the 2buttonscommand layout; the holder passed here is the one
		// render later reads back from the view tag.
		View resultView = inflate(viewStub, 2, R.layout.tablet_devices_viewmodel_impl_thermostat_2buttonscommand_image, buttonCommandViewHolder);
		// The status image belongs to this layout only, so it is looked up here after inflation
		// rather than by the base class.
		buttonCommandViewHolder.heatingCoolingPartViewHolder.statusImage = (ImageView) resultView.findViewById(R.id.status_image);
		return resultView;
	}
	/**
	 * Instantiates a new thermostat button command view builder.
	 *
	 * @param helper the helper
	 * @param resource the resource
	 * @param statusService the status service
	 * @param resourcesService the resources service
	 * @param statusListener the status listener
	 * @param dataObject the data object
	 */
	public ThermostatButtonCommandViewBuilder(AbstractThermostatViewBuilderHelper helper,
			Resources resource,
			StatusService statusService,
			ResourceService resourcesService,
			StatusSubsetListenerImpl statusListener,
			DataObject dataObject){
		super(resource, statusService, resourcesService, statusListener, dataObject);
		this.helper = helper;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void render(View view, boolean rightsGranted){
		super.render(view, rightsGranted);
		// Only views inflated through this class's inflate carry this holder type; any other view
		// fails this cast.
		ThermostatButtonCommandViewHolder holder = (ThermostatButtonCommandViewHolder) view.getTag();
		helper.handleHeatingCoolingMode(holder.heatingCoolingPartViewHolder);


	}


	/**
	 * The button command view holder.
	 */
	private static class ThermostatButtonCommandViewHolder extends ButtonCommandViewHolder {
		/**
		 * Created with the holder so inflate can fill in statusImage before render hands it to the
		 * helper.
		 */
		AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder heatingCoolingPartViewHolder = new AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder();
		
	}

}
