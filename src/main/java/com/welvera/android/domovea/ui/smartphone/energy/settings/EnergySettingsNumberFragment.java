/*
 * Edits one numeric value on a number keyboard under an optional device header and returns the
 * typed text to the calling activity. newInstance stores the value, unit, label, digit count and
 * data format as arguments; onManagerReady reads them back and uses the views cached in
 * onViewCreated. Pressing send puts the keyboard text in the result as the "Value" string with
 * RESULT_OK and finishes the host activity.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataFormatEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.RoundModeEnum;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.support.fragment.ImageWorkerDomoveaFragment;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other.NumberKeyboardView;
import com.welvera.android.domovea.utils.UnitEnum;

public class EnergySettingsNumberFragment extends ImageWorkerDomoveaFragment {
	
	private TextView deviceDescription;
	private TextView deviceName;
	private ImageView deviceImage;
	private TextView currentValue;
	private IconUtils iconUtils;

	public static EnergySettingsNumberFragment newInstance(Device device, Double value, UnitEnum unit, String unitLabel, int maxDigits, DataFormatEnum dataFormat) {
		EnergySettingsNumberFragment fragment = new EnergySettingsNumberFragment();
		Bundle args = new Bundle();
		args.putParcelable("Device", device);
		// Stored only when present, so containsKey later tells a missing value apart from zero.
		if (value != null) {
			args.putDouble("Value", value);
		}
		args.putSerializable("Unit", unit);
		args.putString("UnitLabel", unitLabel);
		args.putInt("MaxDigits", maxDigits);
		// Stored as an ordinal and turned back into the enum with values() when read.
		args.putInt("DataFormat", dataFormat.ordinal());
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.smartphone_energy_energysettingsnumberfragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		deviceImage = (ImageView) view.findViewById(R.id.image);
		deviceName = (TextView) view.findViewById(R.id.device_name);
		deviceDescription = (TextView) view.findViewById(R.id.device_description);
		currentValue = (TextView) view.findViewById(R.id.current_value);
	}

	@Override
	protected void onManagerReady() {
		Bundle args = getArguments();
		Device device = args.getParcelable("Device");
		Double value = null;
		if (args.containsKey("Value")) {
			value = args.getDouble("Value");
		}
		UnitEnum unit = (UnitEnum) args.getSerializable("Unit");
		String unitLabel = args.getString("UnitLabel");
		// Read without a default; newInstance always stores it, and the activity passes -1 when it
		// had none.
		int maxDigits = args.getInt("MaxDigits");
		if (device != null) {
			iconUtils.asyncloadDataObjectIcon(device, deviceImage);
	    	deviceName.setText(device.objectName);
			deviceDescription.setText(device.getDescription(manager.getBusinessService(ItemsService.class).getDirectParents(device, true)));
		}
		else {
			// INVISIBLE rather than GONE keeps the header's space in the layout.
			deviceImage.setVisibility(View.INVISIBLE);
			deviceName.setVisibility(View.INVISIBLE);
			deviceDescription.setVisibility(View.INVISIBLE);
		}
		final NumberKeyboardView keyboard = (NumberKeyboardView) getView().findViewById(R.id.keyboard);
		String valueLabel = null;
		if (value != null) {
			valueLabel = value.toString();
			// Whole numbers lose the decimal part: 12.0 is shown as "12", while 12.5 stays "12.5".
			if (value == value.intValue()) {
				valueLabel = new Integer(value.intValue()).toString();
			}
		}
		DataFormatEnum dataFormat = DataFormatEnum.values()[args.getInt("DataFormat", DataFormatEnum.POSITIVE.ordinal())];
		// Without an explicit label, the unit enum's own unit text is shown.
		if (unitLabel == null) {
			unitLabel = unit.unit;
		}
		// The digit count selects the keyboard's rounding mode.
		keyboard.init(valueLabel, unitLabel, dataFormat, RoundModeEnum.getByDigits(maxDigits));
        keyboard.getSendButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the displayed text, not a parsed number, so the caller converts it.
				intent.putExtra("Value", keyboard.getValueTextView().getText().toString());
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
	}
}
