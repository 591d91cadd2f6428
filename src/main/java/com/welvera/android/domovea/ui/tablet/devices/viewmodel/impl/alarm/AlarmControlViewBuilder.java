/*
 * Renders an alarm control device in the tablet device list by handing its cell state part to a
 * shared helper and offering a single command button. The helper is built once in the constructor
 * from the device and inherited services, and both overrides below read from it.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.alarm;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.AlarmControlViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class AlarmControlViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private final AlarmControlViewBuilderHelper alarmControlViewBuilderHelper;
	
	public AlarmControlViewBuilder(final Device alarmControlDevice, ViewBuilderArgs args) {
		super(alarmControlDevice, args);
		
		// super(...) has already run here, so the inherited services handed to the helper are set
		// from args.
		alarmControlViewBuilderHelper = new AlarmControlViewBuilderHelper(alarmControlDevice, commandService, statusService, statusListener, imageWorker, resources);
	}
	
	@Override
	protected View prepareStatePartForCellView(View convertView) {
		return alarmControlViewBuilderHelper.prepareStatePartForCellView(convertView);
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.ALARM_VIEWMODEL_TYPE;
	}
	
	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean applyToDetailView) {
		// applyToDetailView is not read, so the cell and the detail get the same one-button
		// config, with the helper's activate command in slot 1.
		TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();
		
		config.globalViewsConfig.addButtonCommand(1, alarmControlViewBuilderHelper.getActivateCommand());
		
		return config;
	}

}
