/*
 * Renders a two-button thermostat command bar with an extra status image that shows whether the
 * device is heating or cooling. The static inflate creates a holder that extends the base button
 * holder with the image slot and hands it to the base inflation. render first lets the base class
 * draw the buttons, then reads that holder back from the view's tag and binds a status handler
 * that swaps the image as status updates arrive. Views passed to render should therefore come from
 * this class's inflate.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.StatusGenericThermostat;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class GenericThermostatButtonCommandViewBuilder  extends AbstractButtonCommandViewBuilder {

	private final InAppBitmapWorker imageWorker;

	public GenericThermostatButtonCommandViewBuilder(Resources resources,
			StatusService statusService, ResourceService resourceService,
			StatusSubsetListenerImpl statusListener, DataObject dataObject, InAppBitmapWorker imageWorker) {
		super(resources, statusService, resourceService, statusListener, dataObject);
		this.imageWorker = imageWorker;
	}

	/**
	 * The base inflate is given two buttons, the image layout and this subclass's holder. Only the
	 * status image lookup is added here.
	 */
	public static View inflate(final ViewStub commandPart) {
		ThermostatButtonCommandViewHolder holder = new ThermostatButtonCommandViewHolder();
		View view = AbstractButtonCommandViewBuilder.inflate(commandPart, 2,R.layout.tablet_devices_viewmodel_impl_thermostat_2buttonscommand_image, holder);
		holder.heatingCoolingPartViewHolder.statusImage = (ImageView) view.findViewById(R.id.status_image);
		
		return view;
	}

	@Override
	public void render(View view, boolean rights) {
		super.render(view, rights);
		ThermostatButtonCommandViewHolder holder = (ThermostatButtonCommandViewHolder) view.getTag();
		// A new handler is created on every render and bound to the device's identifier through
		// the shared listener.
		StatusHandlerPattern<StatusGenericThermostat, AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder, BaseIdentifier> statusHandlerPattern = new StatusHandlerPattern<StatusGenericThermostat, AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder, BaseIdentifier>() {
			
			@Override
			protected void handleHolderRecycling(AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder holder) {

			}
			
			@Override
			protected void handleStatus(AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder holder, StatusGenericThermostat status) {
				// Only COOLING picks the cooling image, and any other mode shows heating.
				if(status.heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
					smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_cooling, holder.statusImage);
				} else {
					smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, holder.statusImage);
				}
			}
			
			@Override
			protected void handleDefaultStatus(AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder holder) {
				smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, holder.statusImage);
			}
		};
		statusHandlerPattern.bind(statusService, statusListener, BaseIdentifier.parse(dataObject) , holder.heatingCoolingPartViewHolder.statusImage, holder.heatingCoolingPartViewHolder);

	}
	
	/**
	 * Adds the heating/cooling image slot to the base button holder, so one tag object serves both
	 * the base render and this class's status binding.
	 */
	private static class ThermostatButtonCommandViewHolder extends ButtonCommandViewHolder {
		AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder heatingCoolingPartViewHolder = new AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder();
	}
}
