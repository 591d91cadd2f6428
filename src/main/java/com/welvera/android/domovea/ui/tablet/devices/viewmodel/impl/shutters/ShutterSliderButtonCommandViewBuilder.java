/*
 * Picks the shutter detail-part layout for one or two sliders and inflates it into a stub through
 * the inherited slider-and-button inflate helper, handing that helper a fresh view holder;
 * instances only pass their constructor arguments on to the abstract slider-and-button builder.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.shutters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractSliderButtonCommandViewBuilder;

/**
 * ViewBuilder for the shutter detail part: command buttons with one or two sliders.
 */
public class ShutterSliderButtonCommandViewBuilder extends AbstractSliderButtonCommandViewBuilder
{
	
	/** Constructor of command view's builder. */
	public ShutterSliderButtonCommandViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject)
	{
		super(resources, statusService, resourceService, statusListener, dataObject);
	}
	
	/**
	 * Accepts only 1 or 2 sliders; any other count, including 0, throws IllegalStateException
	 * before anything is inflated. For example, inflate(stub, 3, 2) selects the two-slider layout
	 * and passes 3 and 2 through unchanged to the five-argument inflate.
	 */
	public static View inflate(ViewStub viewStub, int numberOfCommand, int numberOfSlider)
	{
		SliderCommandViewHolder viewHolder = new SliderCommandViewHolder();
		View view;
		if (numberOfSlider == 1)
		{
			view = inflate(viewStub, numberOfCommand, numberOfSlider, R.layout.tablet_devices_viewmodel_impl_shutter_detailpart_1slider_viewmodel, viewHolder);
		} else if (numberOfSlider == 2)
		{
			view = inflate(viewStub, numberOfCommand, numberOfSlider, R.layout.tablet_devices_viewmodel_impl_shutter_detailpart_2sliders_viewmodel, viewHolder);
		} else
		{
			throw new IllegalStateException("Unexpected sliderCount (1 or 2) but : " + numberOfSlider);
		}
		
		return view;
	}
}
