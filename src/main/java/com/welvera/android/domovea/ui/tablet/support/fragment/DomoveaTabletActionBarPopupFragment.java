/*
 * Base dialog fragment for tablet popups that hang under an anchor rectangle. onCreateView
 * inflates a shared popup shell and lets the subclass fill its content stub through
 * prepareContent. onViewCreated makes the dialog window transparent, undimmed and anchored
 * top-left. onActivityCreated then asks the subclass to set controller, places the window under
 * the controller's source rectangle and slides the arrow image onto the source's center.
 */
package com.welvera.android.domovea.ui.tablet.support.fragment;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.ui.tablet.devices.DomoveaTabletActionBarPopupFragmentController;

public abstract class DomoveaTabletActionBarPopupFragment<Controller extends DomoveaTabletActionBarPopupFragmentController,
					        	   ActivityType extends DomoveaActivity> extends DialogDomoveaFragment {
	
	/**
	 * Set by the subclass in initController; onActivityCreated reads it right after that call, so
	 * it must be non-null by then.
	 */
	protected Controller controller;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tablet_support_popup_fragment,container, true);
		
		ViewStub contentStub = (ViewStub) view.findViewById(R.id.content);		
		// The content stub is optional; without it the shell is returned without subclass content.
		if(contentStub != null) {
			prepareContent(inflater, contentStub);
		}
		return view;
	}
		 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getDialog().getWindow().setDimAmount(0.0f);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With TOP|LEFT gravity, the x and y set in onActivityCreated are offsets from the
		// screen's top-left corner.
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must run before getSource below, since this is where the subclass sets controller.
		initController((ActivityType) getActivity());
		
		Rect source = controller.getSource();
		
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Measuring with 0 specs (UNSPECIFIED) yields the popup's wanted width before layout,
		// which the centering needs.
		getView().measure(0, 0);
		
		// center the popup under the source, kept inside the screen width
		params.x = Math.min(Math.max(0, source.centerX() - (getView().getMeasuredWidth() / 2)), metrics.widthPixels - getView().getMeasuredWidth());
		// For a source centerX of 500, popup width 300 and screen width 1280, x = min(max(0, 350),
		// 980) = 350; the top edge sits on the source's bottom.
		params.y = source.bottom;
		getDialog().getWindow().setAttributes(params);
		
		View arrow = getView().findViewById(R.id.arrow_image);
		arrow.measure(0, 0);
		// Arrow x is relative to the popup, so subtracting params.x puts its middle on the source
		// center: with the numbers above and a 20px arrow, 500 - 350 - 10 = 140.
		arrow.setX(source.centerX() - params.x - (arrow.getMeasuredWidth() / 2));
	}
	
	abstract public View prepareContent(LayoutInflater inflater, ViewStub contentStub);
	
	abstract public void initController(ActivityType activity);
}
