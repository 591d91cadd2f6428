/*
 * Lists three grid positioning cases, each holding an int value (2, 3 or 6) returned by getValue.
 */
package com.welvera.android.domovea.ui.tablet.cameras;

public enum CameraGridPositioningEnum
{
	CAMERA_GRID_POSITIONING_2_CAMERAS(2),
	CAMERA_GRID_POSITIONING_3_CAMERAS(3),
	CAMERA_GRID_POSITIONING_OTHERS_CAMERAS(6);
	
	private int value;
	
	private CameraGridPositioningEnum(int position)
	{
		this.value = position;
	}
	
	public int getValue()
	{
		return value;
	}
}
