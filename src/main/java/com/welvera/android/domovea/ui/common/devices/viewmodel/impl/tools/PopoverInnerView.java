package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

/**
 * This interfacing allows to manage the responsibilisation and size management about a view displayed inside a popover
 *
 */
public interface PopoverInnerView {

	/**
	 * Retrieve the expected height of the view inside a popover
	 * @return
	 */
	public int getHeightInPopover();
	
	/**
	 * Retrieve the expected width of the view inside a popover
	 * @return
	 */
	public int getWidthInPopover();
}
