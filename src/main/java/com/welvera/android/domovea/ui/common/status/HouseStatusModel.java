/*
 * Holds the data for one house-status row: its label, icon source and default image, selection
 * flag, and the command run when the row is picked.
 */
package com.welvera.android.domovea.ui.common.status;

import com.welvera.android.domovea.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;

public class HouseStatusModel {
	public String label;
	public boolean disabled;
	public HouseStatusEnum houseStatus;
	public Runnable command;
	public String iconPath;
	public IconUtils iconUtils;
	public boolean isSelected;
	public int defaultImageId;
}
