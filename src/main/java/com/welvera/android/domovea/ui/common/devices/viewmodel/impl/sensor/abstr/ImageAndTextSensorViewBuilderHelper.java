/*
 * Holds view references for sensor rows that show a status image and a status text, grouped so
 * each widget is looked up once and then reused.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageAndTextSensorViewBuilderHelper {

	
	public static class ImageAndTextStatusPartViewHolder {
		
		public ImageStatusPartViewHolder imageStatusPartViewHolder;
		public TextStatusPartViewHolder textStatusPartViewHolder;

		/**
		 * Both part holders exist from construction, so callers only fill in their view fields and
		 * never meet a null part.
		 */
		public ImageAndTextStatusPartViewHolder() {
			imageStatusPartViewHolder = new ImageStatusPartViewHolder();
			textStatusPartViewHolder = new TextStatusPartViewHolder();
		}
		
	}
	
	
	public static class ImageStatusPartViewHolder {
		
		public ImageView imageStatus;
		
	}
	
	public static class TextStatusPartViewHolder {
		
		public TextView textStatus;
		
	}
	
}
