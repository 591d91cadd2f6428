/*
 * Holds the status text view of a text-only sensor row for reuse.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr;

import android.widget.TextView;

public class TextSensorViewBuilderHelper {

	public static class TextStatusPartViewHolder {
		
		public TextView textStatus;
		
	}
	
}
