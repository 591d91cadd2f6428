/*
 * Two-button command layout for thermostats that adds a heating/cooling mode image and an animated
 * status image to the usual buttons. inflate builds the view with a
 * ThermostatButtonCommandViewHolder and wires both images into it. render draws the buttons
 * through the superclass, then lets GenericThermostatViewBuilderHelper update the two images.
 * render casts the view's tag to that holder, so views given to it must come from inflate.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * This {@link AbstractButtonCommandViewBuilder} adds status images to a 2 buttons layout to handle setpoint and mode icons.
 */
public class GenericThermostatButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {
		
	private final InAppBitmapWorker imageWorker;
	private final GenericThermostatViewBuilderHelper helper;

	
	public GenericThermostatButtonCommandViewBuilder(GenericThermostatViewBuilderHelper helper, Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject, InAppBitmapWorker imageWorker) {
		super(resources, statusService, resourceService, statusListener, dataObject);
		this.imageWorker = imageWorker;
		this.helper = helper;
	}


	/**
	 * Inflate the display for this command view builder in the given {@link ViewStub}
	 * 
	 * @param viewStub the {@link ViewStub} in which the command can be inflated
	 * @return the inflated {@link View} for this command
	 */
	public static View inflate (ViewStub viewStub) {
		ThermostatButtonCommandViewHolder buttonCommandViewHolder = new ThermostatButtonCommandViewHolder();
		// The holder is handed to the shared inflate together with a button count of 2 and the
		// thermostat image layout; the image fields are filled in just below.
		View resultView = AbstractButtonCommandViewBuilder.inflate(viewStub, 2, R.layout.smartphone_devices_viewmodel_impl_thermostat_2buttonscommand_image, buttonCommandViewHolder);
		
		buttonCommandViewHolder.heatingCoolingPartViewHolder.statusImage =((ImageView) resultView.findViewById(R.id.status_image));
		buttonCommandViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage =((ImageView) resultView.findViewById(R.id.animated_status_image));
		
		return resultView;
	}

	
	
	@Override
	public void render(View view, boolean hasRights) {
		// The superclass renders the buttons first; the helper then updates the animated status
		// image and the heating/cooling mode image.
		super.render(view, hasRights);
		
		ThermostatButtonCommandViewHolder h = (ThermostatButtonCommandViewHolder) view.getTag();
		helper.handleStatusAnimatedImage(h.animatedStatusImagePartViewHolder);
		helper.handleHeatingCoolingMode(h.heatingCoolingPartViewHolder);
	}
	
	/** View holder for this command view builder */
	private static class ThermostatButtonCommandViewHolder extends AbstractButtonCommandViewBuilder.ButtonCommandViewHolder {
		/**
		 * Both sub-holders are created with the holder, so inflate can assign their image views
		 * directly.
		 */
		AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
		AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder heatingCoolingPartViewHolder = new AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder();
	}
}
