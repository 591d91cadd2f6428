package com.welvera.android.domovea.ui.common.support.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.DomoveaTabletActionBarModalPopupFragmentController;

/**
 * For tablets: a modal popup opened from the action bar, centred over the dimmed screen; Back or a
 * tap outside closes it. Subclasses inflate their body into the content stub; the controller, when
 * set, is told when the popup is shown and when it is closed.
 */
public abstract class DomoveaTabletActionBarModalPopupFragment<Controller extends DomoveaTabletActionBarModalPopupFragmentController>
		extends DialogDomoveaFragment {

	protected Controller controller;

	/**
	 * Sets the controller told of the popup's opening and closing. Set it before showing.
	 */
	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before the dialog is built: no title bar, the layout draws its own frame.
		setStyle(STYLE_NO_TITLE, getTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_support_modal_popup_fragment, container, false);
		ViewStub contentStub = (ViewStub) view.findViewById(R.id.content);
		if (contentStub != null) {
			prepareContent(inflater, contentStub);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Modal: the screen behind is dimmed and does not take touches.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setDimAmount(0.5f);
		// A tap on the dimmed screen closes the popup, like Back.
		getDialog().setCanceledOnTouchOutside(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (controller != null) {
			controller.onPopupShown();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (controller != null) {
			controller.onPopupClosed();
		}
	}

	/**
	 * Inflates the popup's body into the given stub.
	 * @return the inflated body
	 */
	public abstract View prepareContent(LayoutInflater inflater, ViewStub viewStub);
}
