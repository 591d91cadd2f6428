/*
 * Shows one device's header (icon, name, description) and lets the user pick a tariff, edit its
 * cost and pick a start date, then sends that cost and date for the chosen tariff to the history
 * service on apply. The tariff list is fetched once the manager is ready, in refresh, and the
 * selection lives in the currentTariff, currentCost and currentDate fields. The list and cost
 * screens return through onActivityResult, while the nested date picker writes the fields of its
 * target fragment directly. These fields survive recreation through the saved-state bundle, so
 * refresh queries the service only when no list was restored.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EnergySettingsTariffFragment extends StatusListenerDomoveaFragment {

	/**
	 * Static nested class: it writes currentDate and dateButton of its target fragment, which
	 * must be set with setTargetFragment.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		public DatePickerFragment () {
			super();
		}
		
		@Override
		@SuppressLint("NewApi")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog opens on today's date.
			final Calendar calendar = Calendar.getInstance();
			final int year = calendar.get(Calendar.YEAR);
			final int month = calendar.get(Calendar.MONTH);
			final int day = calendar.get(Calendar.DAY_OF_MONTH);
			final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			// setMaxDate needs API 11, hence the version check and the NewApi suppression;
			// onDateSet still rejects days after today on every version.
			if (Build.VERSION.SDK_INT >= 11) 
			    datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

			return datePickerDialog;
		}
		
		public void onDateSet(DatePicker view, int year, int month, int day) {
            // The chosen day is moved to midnight, so picking today (today 00:00:00.000) is still
            // before the current instant and is accepted, while any later day lands on or after
            // now and is rejected.
            final Calendar tmpCalendar = Calendar.getInstance();
            tmpCalendar.set(year, month, day);
            tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);
            tmpCalendar.set(Calendar.MINUTE, 0);
            tmpCalendar.set(Calendar.SECOND, 0);
            tmpCalendar.set(Calendar.MILLISECOND, 0);
            final Calendar currentCalendar = Calendar.getInstance();
            if (tmpCalendar.before(currentCalendar)) {
            	// getTargetFragment must be an EnergySettingsTariffFragment, as set by the date
            	// button's listener before show.
            	final EnergySettingsTariffFragment target = (EnergySettingsTariffFragment) getTargetFragment();
            	target.currentDate = tmpCalendar;
    			// This is the same medium date format used by refresh and onTariffSelected, so the
    			// button text looks alike whichever path set it.
    			DateFormat sdf = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
    			target.dateButton.setText(sdf.format(target.currentDate.getTime()));
            } else {
            	showErrorDialog();
            }
		}

        /**
         * The dialog is not cancelable, so the user must press OK; the previously chosen date
         * stays in place.
         */
        private void showErrorDialog() {
            final AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());  
            dlgAlert.setMessage(R.string.datepicker_invalid_period_error);  
            dlgAlert.setPositiveButton(R.string.ok_key,new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();  
                    }
            });  
            dlgAlert.setCancelable(false);  
            dlgAlert.create().show();
        }

	}
	
	/**
	 * These request codes tell onActivityResult which launched screen is answering.
	 */
	private static final int REQUEST_CHANGE_TARIFF = 0;
	private static final int REQUEST_CHANGE_COST = 1;

	private static final String TAG = EnergySettingsNumberFragment.class.getSimpleName();

	/**
	 * The unit travels as its ordinal, and onCreate turns it back by indexing UnitEnum.values().
	 */
	public static EnergySettingsTariffFragment newInstance (Device energy, UnitEnum energyUnit, int coeff) {
		final EnergySettingsTariffFragment f = new EnergySettingsTariffFragment();
		final Bundle args = new Bundle();
		args.putParcelable("Device", energy);
		args.putInt("EnergyUnit", energyUnit.ordinal());
		args.putInt("Coeff", coeff);
		f.setArguments(args);
		return f;
	}

	private Button applyButton;
	private Button costButton;
	private Button dateButton;

	private Button tariffButton;
	private IconUtils iconUtils;
	/**
	 * This is the start date sent on apply. onTariffSelected resets it to now, and the date picker
	 * replaces it.
	 */
	private Calendar currentDate;
	/**
	 * Holds the cost in the tariff's own scale, shown multiplied by coeff. It is boxed so that the
	 * cost button can fall back to the tariff's cost when it is null.
	 */
	private Double currentCost;
	private Tariff currentTariff;
	private Device device;
	private TextView deviceDescription;
	private ImageView deviceImage;
	private TextView deviceName;
	private UnitEnum energyUnit;
	/**
	 * Null until it is fetched or restored; its null state decides whether refresh queries the
	 * service and whether onSaveInstanceState writes anything.
	 */
	private List<Tariff> tariffList;
	/**
	 * The display multiplier for costs in both directions: shown value = currentCost * coeff, and
	 * entered value / coeff = currentCost.
	 */
	private int coeff;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
		device = getArguments().getParcelable("Device");
		energyUnit = UnitEnum.values()[getArguments().getInt("EnergyUnit")];
		coeff = getArguments().getInt("Coeff");
		// Reads back the keys written by onSaveInstanceState; a bundle without them leaves
		// tariffList null, so refresh fetches again.
		if (savedInstanceState != null) {
			tariffList = savedInstanceState.getParcelableArrayList("TariffList");
			currentTariff = savedInstanceState.getParcelable("CurrentTariff");
			currentCost = savedInstanceState.getDouble("CurrentCost");
			currentDate = Calendar.getInstance();
			currentDate.setTimeInMillis(savedInstanceState.getLong("CurrentDate"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up later, in onViewCreated.
		return inflater.inflate(R.layout.smartphone_energy_energysettingstarifffragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		deviceImage = (ImageView) view.findViewById(R.id.image);
		deviceName = (TextView) view.findViewById(R.id.device_name);
		deviceDescription = (TextView) view.findViewById(R.id.device_description);
		tariffButton = (Button) view.findViewById(R.id.tariff_button);
		costButton = (Button) view.findViewById(R.id.cost_button);
		dateButton = (Button) view.findViewById(R.id.date_button);
		applyButton = (Button) view.findViewById(R.id.apply_button);
	}

	@Override
	protected void onManagerReady() {
		// refresh needs manager to reach the business services, so it runs here rather than in
		// onViewCreated.
		refresh();
	}

	@Override
	protected void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved before the first fetch, so a recreated fragment fetches the list again.
		if (tariffList != null) {
			// Copied into an ArrayList because putParcelableArrayList takes an ArrayList and the
			// field is only typed as List.
			outState.putParcelableArrayList("TariffList", new ArrayList<Tariff>(tariffList));
			outState.putParcelable("CurrentTariff", currentTariff);
			outState.putLong("CurrentDate", currentDate.getTimeInMillis());
			outState.putDouble("CurrentCost", currentCost);
		}
		super.onSaveInstanceState(outState);
	}

	private void refresh() {
		//Icon
		iconUtils.asyncloadDataObjectIcon(device, deviceImage);

		//DeviceName
		deviceName.setText(device.objectName);

		//DeviceDescription
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		// The description is built from the device's direct parents, obtained through the items
		// service.
		deviceDescription.setText(device.getDescription(itemsService.getDirectParents(device, true)));

		final HistoryService historyService = manager.getBusinessService(HistoryService.class);
		try {
			// The service is queried only the first time; a restored list keeps the user's
			// unapplied tariff, cost and date instead of resetting them through onTariffSelected.
			if (tariffList == null) {
				tariffList = historyService.getTariffList(device);

				// The first tariff starts as the selection, and onTariffSelected fills all three
				// buttons from it.
				currentTariff = tariffList.get(0);
				onTariffSelected();
			} else {
				// On the restored path the button texts are rebuilt from the saved fields; for
				// example, a cost of 0.15 with coeff 1000 shows as 150 followed by the currency
				// symbol, "/" and the unit.
				tariffButton.setText(currentTariff.getDisplayName(ctx));
				costButton.setText(UnitUtils.formatValue(currentCost * coeff, UnitEnum.CURRENCY)
						+ UnitUtils.getCurrencySymbol() + "/" + energyUnit.unit);
				dateButton.setText(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(currentDate.getTime()));
			}
			tariffButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Sends the current position so the list screen can mark it; the returned
					// "Index" is looked up in this same list order in onActivityResult.
					final int selectedIndex = tariffList.indexOf(currentTariff);

					final ArrayList<String> stringModelList = new ArrayList<String>(tariffList.size());
					for (Tariff model : tariffList)
						stringModelList.add(model.name);

					final Intent intent = new Intent();
					intent.setClass(getActivity(), EnergySettingsListActivity.class);

					intent.putExtra("SelectedIndex", selectedIndex);
					intent.putStringArrayListExtra("ModelList", stringModelList);
					intent.putExtra("TitleId", R.string.measure_settings_tariff);

					startActivityForResult(intent, REQUEST_CHANGE_TARIFF);

				}
			});
			costButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The editor gets the shown, coeff-scaled value, or the tariff's own cost
					// scaled by coeff when no cost is set.
					final double currentInputCost = (currentCost != null)?(currentCost * coeff):(currentTariff.cost * coeff);
					final Intent intent = new Intent();
					intent.setClass(ctx, EnergySettingsNumberActivity.class);
					intent.putExtra("Value", Double.toString(currentInputCost));
					intent.putExtra("Unit", UnitEnum.CURRENCY);
					intent.putExtra("UnitLabel", UnitUtils.getCurrencySymbol() + "/" + energyUnit.unit);
					intent.putExtra("TitleName", currentTariff.getDisplayName(ctx));
					intent.putExtra("MaxDigits", 10);
					startActivityForResult(intent, REQUEST_CHANGE_COST);
				}
			});
			dateButton.setOnClickListener(new View.OnClickListener (){
                @Override
                public void onClick(View v) {
                    final DatePickerFragment newFragment = new DatePickerFragment();
                    // The target lets DatePickerFragment.onDateSet write currentDate and
                    // dateButton back into this instance.
                    newFragment.setTargetFragment(EnergySettingsTariffFragment.this, 0);
                    newFragment.show(getFragmentManager(), "DatePicker");
                }
	        });
			applyButton.setOnClickListener(new BackgroundOnClickListener (new Runnable() {
				
				@Override
				public void run() {
					try {
						// Sends currentCost in the tariff's own scale, not multiplied by coeff,
						// with currentDate; a lost connection is only logged and the screen stays
						// unchanged.
						historyService.updateTariffCost(currentTariff.tariffId, currentCost, currentDate);

					} catch (NotConnectedException e) {
						Log.e(TAG, "Not connected", e);
					}
				}
			}));
		} catch (NotConnectedException e) {
			// If fetching the list fails, the listeners above are never attached, and the buttons
			// do nothing until refresh runs with a list.
			Log.e(TAG, "Not connected", e);
		}
	}

	/**
	 * Picking a tariff resets the cost to that tariff's stored value and the date to now, which
	 * discards earlier edits.
	 */
	private void onTariffSelected() {
		tariffButton.setText(currentTariff.getDisplayName(ctx));
		currentCost = currentTariff.cost;
		costButton.setText(UnitUtils.formatValue(currentTariff.cost * coeff, UnitEnum.CURRENCY)
				+ UnitUtils.getCurrencySymbol() + "/" + energyUnit.unit);
		DateFormat sdf = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
		currentDate = Calendar.getInstance();
		dateButton.setText(sdf.format(currentDate.getTime()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen leaves the selection unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CHANGE_TARIFF) {
				// Falls back to index 0 when the result carries no "Index".
				final int selectedIndex = data.getExtras().getInt("Index", 0);
				currentTariff = tariffList.get(selectedIndex);
				onTariffSelected();

			} else if (requestCode == REQUEST_CHANGE_COST) {
				// The entered value is in the shown scale, so dividing by coeff stores it back in
				// the tariff's scale; for example, typing 150 with coeff 1000 stores 0.15.
				currentCost = Double.parseDouble(data.getExtras().getString("Value")) / coeff;
				costButton.setText(UnitUtils.formatValue(currentCost * coeff, UnitEnum.CURRENCY)
						+ UnitUtils.getCurrencySymbol() + "/" + energyUnit.unit);
			}
		}
	}
}
