/*
 * Builds the tablet cell and detail views of a shutter device, taking every command and the state
 * part from one ShutterViewBuilderHelper made in the constructor. The cell command row gets close,
 * stop and open buttons, two inclination step buttons when the helper enables inclination, and a
 * text-less level slider for some item types; getTabletConfigurationViews repeats the same button
 * set in a config object. The detail part inflates a layout holding a command stub and a weather
 * comfort stub, fills the command stub with one or two sliders by item type, then lets the helper
 * fill the weather part. Item type comes from ItemTypeEnum.getById on the device's objectType,
 * refined by the helper's position and inclination settings.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.shutters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.shutter.CommandShutterBlind;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.PositionInclinaisonMode;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.ShutterViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class ShutterViewBuilder extends AbstractGeneratedDeviceViewBuilder
{
	/**
	 * Built once per builder and shared by every prepare method, so all views of one device get
	 * their commands and state from the same helper.
	 */
	private final ShutterViewBuilderHelper shutterViewBuilderHelper;
	
	public ShutterViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs)
	{
		super(dataObject, viewBuilderArgs);
		// Reads commandService, statusService, statusListener, imageWorker and resources inherited
		// from the superclass, which are set because the super constructor has already run.
		shutterViewBuilderHelper = new ShutterViewBuilderHelper(dataObject, this.commandService,
				this.statusService,
				this.statusListener,
				this.imageWorker,
				this.resources);
	}
	
	@Override
	public int getViewModelType()
	{
		return DataObjectViewBuilderTypeEnum.SHUTTER_VIEWMODEL_TYPE;
	}
	
	@Override
	protected View prepareCommandPartForCellView(View view)
	{
		// The cell view may arrive as an uninflated ViewStub, which is inflated into the inline
		// command layout; any other view is filled as given.
		if (view instanceof ViewStub)
		{
			view = InlineCommandViewBuilder.inflate((ViewStub) view);
		}
		
		InlineCommandWithStateViewBuilder commandStateViewBuilder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		
		// Close, stop and open commands
		commandStateViewBuilder.addButtonCommand(1, shutterViewBuilderHelper.getCloseCommand());
		commandStateViewBuilder.addButtonCommand(2, shutterViewBuilderHelper.getStopCommand());
		commandStateViewBuilder.addButtonCommand(3, shutterViewBuilderHelper.getOpenCommand());
		
		// The step buttons go in slots 5 and 6 only when the helper enables inclination; otherwise
		// the row holds just the three buttons added above.
		if (shutterViewBuilderHelper.isCommandInclinaisonEnable())
		{
			commandStateViewBuilder.addButtonCommand(5, new UIClickableButtonCommandConf(R.drawable.buttons_b_increaseinclination, null,
					new Runnable()
					{
						@Override
						public void run()
						{
							// The identifier is parsed from dataObject when the button is clicked,
							// not when the row is built.
							CommandShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject)); // Increase tablets = Step down
						}
					}
					));
			
			commandStateViewBuilder.addButtonCommand(6, new UIClickableButtonCommandConf(R.drawable.buttons_b_decreaseinclination, null,
					new Runnable()
					{
						@Override
						public void run()
						{
							CommandShutterBlind.stepUp(commandService, BaseIdentifier.parse(dataObject)); // Decrease tablets = Step up
						}
					}
					));
		}
		
		// Position command : No image, No label
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER
				|| ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND
				|| (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER && shutterViewBuilderHelper.getPositionEnabled())
				|| (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND && shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE))
		{
			
			// Reached for extended shutters and extended blinds always, for mixed shutters only
			// when the helper enables position, and for mixed blinds only when the
			// position/inclination mode is not NONE; hasSpecificDetailPart tests the same four
			// cases.
			commandStateViewBuilder.setSliderCommand(shutterViewBuilderHelper.getSetLevelCommandTextLess());
		}
		
		// Whether the buttons and slider can be used follows RightsUtils.hasCommandRight for this
		// device.
		commandStateViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
		
		return view;
	}

	@Override
	protected View prepareStatePartForCellView(View view)
	{
		// Cell and detail state parts use the same helper method, with false here and true for the
		// detail stub below.
		return shutterViewBuilderHelper.prepareStatePartForCellOrDetailView(view, false);
	}
	
	@Override
	protected View prepareCommandAndStatePartForDetailView(ViewStub stub)
	{
		return shutterViewBuilderHelper.prepareStatePartForCellOrDetailView(stub, true);
	}
	
	@Override
	protected int getDetailViewLayoutRessourceId()
	{
		return R.layout.tablet_shutter_viewmodel_impl_detailview;
	}
	
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub stub)
	{
		// This layout has to be inflated first because the command stub and the weather stub are
		// looked up inside it.
		stub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_shutter_detailpart_weather_comfort);
		View detailView = stub.inflate();
		
		ViewStub commandStub = (ViewStub) detailView.findViewById(R.id.detail_part);
		ViewStub weatherViewStub = (ViewStub) detailView.findViewById(R.id.weather_comfort_part);
		
		// Only blinds get a second slider: extended blinds always, mixed blinds when the mode is
		// not NONE. Extended and mixed shutters fall to the one-slider branch even though
		// hasSpecificDetailPart is true for them.
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND
				|| (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND && shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE))
		{
			// Three buttons and two sliders, matching the three addCommand and two
			// addSliderCommand calls below; for example, a mixed blind in a mode other than NONE
			// lands here.
			View commandView = ShutterSliderButtonCommandViewBuilder.inflate(commandStub, 3, 2);
			
			// Set the Vwbuilder :
			ShutterSliderButtonCommandViewBuilder viewBuilder = new ShutterSliderButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
			viewBuilder.addCommand(shutterViewBuilderHelper.getCloseCommand());
			viewBuilder.addCommand(shutterViewBuilderHelper.getStopCommand());
			viewBuilder.addCommand(shutterViewBuilderHelper.getOpenCommand());
			viewBuilder.addSliderCommand(shutterViewBuilderHelper.getSetLevelCommand());
			viewBuilder.addSliderCommand(shutterViewBuilderHelper.getSetInclinationCommand());
			viewBuilder.render(commandView, RightsUtils.hasCommandRight(dataObject), true);
		} else
		{
			// Same three buttons with the level slider only; for instance, an extended shutter or
			// a mixed blind in mode NONE uses this layout.
			View commandView = ShutterSliderButtonCommandViewBuilder.inflate(commandStub, 3, 1);
			
			// Set the Vwbuilder :
			ShutterSliderButtonCommandViewBuilder viewBuilder = new ShutterSliderButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
			viewBuilder.addCommand(shutterViewBuilderHelper.getCloseCommand());
			viewBuilder.addCommand(shutterViewBuilderHelper.getStopCommand());
			viewBuilder.addCommand(shutterViewBuilderHelper.getOpenCommand());
			viewBuilder.addSliderCommand(shutterViewBuilderHelper.getSetLevelCommand());
			viewBuilder.render(commandView, RightsUtils.hasCommandRight(dataObject), true);
		}
		
		// Runs for both branches, after the command part, on the stub found in the same inflated
		// layout.
		shutterViewBuilderHelper.prepareWeatherComfortPart(weatherViewStub);
		
		return detailView;
	}
	
	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean includeDetailPart)
	{
		// Created fresh on each call and filled with the same close, stop, open and optional
		// inclination buttons as the cell command row, in the same slots.
		TabletCellsAndDetailsViewsConfig tabletConfigurationViews = new TabletCellsAndDetailsViewsConfig();
		
		// Close, stop and open commands
		tabletConfigurationViews.globalViewsConfig.addButtonCommand(1, shutterViewBuilderHelper.getCloseCommand());
		tabletConfigurationViews.globalViewsConfig.addButtonCommand(2, shutterViewBuilderHelper.getStopCommand());
		tabletConfigurationViews.globalViewsConfig.addButtonCommand(3, shutterViewBuilderHelper.getOpenCommand());
		
		if (shutterViewBuilderHelper.isCommandInclinaisonEnable())
		{
			tabletConfigurationViews.globalViewsConfig.addButtonCommand(5, new UIClickableButtonCommandConf(R.drawable.buttons_b_increaseinclination, null,
					new Runnable()
					{
						@Override
						public void run()
						{
							// Same mapping as the cell row: the increase button sends stepDown and
							// the decrease button sends stepUp.
							CommandShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject)); // Increase tablets = Step down
						}
					}
					));
			
			tabletConfigurationViews.globalViewsConfig.addButtonCommand(6, new UIClickableButtonCommandConf(R.drawable.buttons_b_decreaseinclination, null,
					new Runnable()
					{
						@Override
						public void run()
						{
							CommandShutterBlind.stepUp(commandService, BaseIdentifier.parse(dataObject)); // Decrease tablets = Step up
						}
					}
					));
		}
		
		return tabletConfigurationViews;
	}

	@Override
	protected boolean hasSpecificDetailPart()
	{
		// True for exactly the four cases that also add the level slider to the cell row.
		return (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND
									 || ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER
									 || (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND && shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE)
									 || (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER && shutterViewBuilderHelper.getPositionEnabled())
				  );
	}

	@Override
	protected View prepareBottomSpecificDetailPartForDetailView(ViewStub specificDetailStub)
	{
		// The bottom specific detail part is the same weather comfort part that the detail view
		// fills, prepared here on the stub given.
		return shutterViewBuilderHelper.prepareWeatherComfortPart(specificDetailStub);
	}
}
