/*
 * Renders an alarm zone device in the tablet device list, with an off and an on command button. A
 * helper built in the constructor draws the cell state part and supplies both commands. It is
 * given two callbacks that each open a code keyboard popup for the zone, the first passing false
 * and the second true.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.alarm;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.AlarmZoneViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;
import com.welvera.android.domovea.ui.tablet.security.CodeKeyboardWrapperFragment;

public class AlarmZoneViewBuilder extends AbstractGeneratedDeviceViewBuilder {
		
	/**
	 * Set once in the constructor and read by both overrides below.
	 */
	private AlarmZoneViewBuilderHelper alarmZoneViewBuilderHelper;

	public AlarmZoneViewBuilder(final Device alarmZoneDevice, ViewBuilderArgs args) {
		super(alarmZoneDevice, args);

		// The two runnables differ only in the boolean given to
		// CodeKeyboardWrapperFragment.newInstance; both show the popup through fragmentManager
		// with the same tag, and neither closes a detail view.
		alarmZoneViewBuilderHelper = new AlarmZoneViewBuilderHelper(alarmZoneDevice, 
																	itemsService, 
																	commandService, 
																	statusService, 
																	statusListener, 
																	imageWorker, 
																	resources, 
																	new Runnable() {
																		@Override
																		public void run() {
																			// Prepare Code keyboard popup
																			final CodeKeyboardWrapperFragment  codeKeyboardWrapperFragment = CodeKeyboardWrapperFragment.newInstance(alarmZoneDevice, false, null);
																			
																			codeKeyboardWrapperFragment.show(fragmentManager, "CodeKeyboardWrapper");
																		}
																	},
																	new Runnable() {
																		@Override
																		public void run() {
																			// Prepare Code keyboard popup
																			final CodeKeyboardWrapperFragment  codeKeyboardWrapperFragment = CodeKeyboardWrapperFragment.newInstance(alarmZoneDevice, true, null);
																			
																			codeKeyboardWrapperFragment.show(fragmentManager, "CodeKeyboardWrapper");
																		}
																	});
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.ALARM_ZONE_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareStatePartForCellView(View convertView) {
		return alarmZoneViewBuilderHelper.prepareStatePartForCellView(convertView);
	}
	
	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean applyToDetailView) {
		// applyToDetailView is ignored; slot 1 holds the off command and slot 2 the on command,
		// whichever view the config is built for.
		TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();
		
		config.globalViewsConfig.addButtonCommand(1, alarmZoneViewBuilderHelper.getAlarmOffCommand());
		config.globalViewsConfig.addButtonCommand(2, alarmZoneViewBuilderHelper.getAlarmOnCommand());
		
		return config;
	}

}
