/*
 * Builds and refreshes a thermostat command view with two buttons plus a static status image and
 * an animated status image. The static inflate creates the holder, lets the base inflate the
 * two-button layout into it, then fills the two image slots from the inflated view. render runs
 * the base rendering first, then reads the holder back from the view's tag and hands its two parts
 * to the shared thermostat helper. A view given to render must therefore carry this holder type as
 * its tag, as one produced by inflate here does.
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
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;

public class ThermostatButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

	private final AbstractThermostatViewBuilderHelper helper;

	public ThermostatButtonCommandViewBuilder(AbstractThermostatViewBuilderHelper helper, Resources resources,
			StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener,
			DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
		this.helper = helper;
	}

	public static View inflate(ViewStub viewStub) {
		ThermostatButtonCommandViewHolder buttonCommandViewHolder = new ThermostatButtonCommandViewHolder();
		// The holder is passed in so the base inflate fills the button slots of the same object
		// whose image slots are set just below; 2 is the button count for this layout.
		View resultView = AbstractButtonCommandViewBuilder.inflate(viewStub, 2,
				R.layout.smartphone_devices_viewmodel_impl_thermostat_2buttonscommand_image, buttonCommandViewHolder);
		buttonCommandViewHolder.heatingCoolingPartViewHolder.statusImage = ((ImageView) resultView
				.findViewById(R.id.status_image));
		buttonCommandViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage = ((ImageView) resultView
				.findViewById(R.id.animated_status_image));
		return resultView;
	}

	public void render(View view, boolean hasRights) {
		super.render(view, hasRights);
		// The cast throws ClassCastException if the view was inflated by another builder whose tag
		// holds a different holder type.
		ThermostatButtonCommandViewHolder holder = ((ThermostatButtonCommandViewHolder) view.getTag());
		// Both helper calls run after super.render, so the thermostat image state is applied over
		// whatever the base rendering set.
		this.helper.handleStatusAnimatedImage(holder.animatedStatusImagePartViewHolder);
		this.helper.handleHeatingCoolingMode(holder.heatingCoolingPartViewHolder);
	}

	/**
	 * The two part holders are created with the holder, so inflate can assign their image views
	 * directly without null checks.
	 */
	private static class ThermostatButtonCommandViewHolder extends AbstractButtonCommandViewBuilder.ButtonCommandViewHolder {
		AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
		AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder heatingCoolingPartViewHolder = new AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder();
	}
}
