/*
 * Callback receiving the slider's final progress value when the user releases it.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

public interface UISliderCommand {
	
	void run(int progress);

}
