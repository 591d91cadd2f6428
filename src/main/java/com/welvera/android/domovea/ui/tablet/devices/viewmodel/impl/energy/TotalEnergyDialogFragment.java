/*
 * Shows a popup with a title, a message and a single OK button, built on
 * AbstractEnergyPopupFragment. newInstance stores both strings in the fragment arguments, and
 * onCreateView copies them into fields before the base class builds the dialog. createContentView
 * then inflates the message layout into the base class's stub and fills it.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.abstr.AbstractEnergyPopupFragment;

public class TotalEnergyDialogFragment extends AbstractEnergyPopupFragment {

	private final static String TITLEKEY = "titleKey";
	private final static String MESSAGEKEY = "messageKey";

	private MultiEnergySynthesis.EnergyTypeEnum energyType;

	private String title = null;
	private String message = null;
	private TextView messageView;

	/**
	 * Create the dialog through this factory so both strings go in the arguments Bundle. Android
	 * keeps that Bundle when the fragment is recreated, so a restored dialog still shows its text.
	 */
	public static TotalEnergyDialogFragment newInstance(String title, String message) {
		TotalEnergyDialogFragment totalEnergyDialogFragment = new TotalEnergyDialogFragment();

		Bundle args = new Bundle();
		args.putString(TITLEKEY, title);
		args.putString(MESSAGEKEY, message);
		totalEnergyDialogFragment.setArguments(args);

		return totalEnergyDialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The arguments are read before delegating to super.onCreateView, so they are already set
		// if the base class calls getTitle or createContentView while building the view. With no
		// arguments, title and message stay null.
		if(args!=null){
			title = args.getString(TITLEKEY);
			message = args.getString(MESSAGEKEY);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void createContentView(LayoutInflater inflater, ViewStub contentviewStub) {
		contentviewStub.setLayoutResource(R.layout.common_devices_devicedetailfragment_total_energy_popup_dialog);
		View contentView = contentviewStub.inflate();
		messageView = (TextView) contentView.findViewById(R.id.message);
		messageView.setText(getMessage());
	}

	@Override
	protected String getTitle() {
		return title;
	}

	protected String getMessage(){
		return message;
	}

	@Override
	protected void buildPopupButtons() {
		addButton(getResources().getString(R.string.ok_key), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button only dismisses the dialog.
				TotalEnergyDialogFragment.this.dismiss();
			}
		});
	}

	@Override
	protected void onManagerReady() {
	}


}
