package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Builder for viewmodel to display devices<br />
 * 
 * 
 */
public abstract class DeviceViewBuilder extends BasicDataObjectViewBuilder<Device> {
	/**
	 * This hides StandardModelViewBuilder.TAG. Code in that class still logs with its own TAG.
	 */
	public static final String TAG = DeviceViewBuilder.class.getSimpleName();
		
	/**
	 * Constructor
	 * 
	 * @param interactiveObject
	 *        the object managed by this view model
	 * @param builderArgs
	 *        the arguments for this builder
	 */	
	public DeviceViewBuilder(Device interactiveObject, ViewBuilderArgs builderArgs) {
		super(interactiveObject, builderArgs);
	}

	@Override	
	protected boolean hasExpandablePart() {
		// With no expandable part, a tap keeps the device selected and goes straight to the detail
		// task.
		return false;
	}
	
	@Override
	protected View prepareExpandablePartForCellView(View expandablePartView) {
		// prepareCellView never calls this. From prepareDetailView, returning null leaves the
		// expandable stub uninflated.
		return null;
	}
}
