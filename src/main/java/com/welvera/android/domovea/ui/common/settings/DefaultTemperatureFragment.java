/*
 * Lists the temperature sensors for the default-temperature choice and checks the one whose id
 * equals the stored default. If the stored default cannot be read, defaultId stays null: the list
 * is still built, but no row is checked. saveChoice stores a picked id, and a
 * NotConnectedException is only logged.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.settings.CheckableAdapter.CheckableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the temperature shown as the house's temperature: the house's temperature sensors,
 * thermostats and weather stations.
 */
public class DefaultTemperatureFragment extends AbstractChoiceSettingsFragment {

	private static final String TAG = DefaultTemperatureFragment.class.getSimpleName();

	@Override
	protected List<CheckableViewModel> buildViewModels() {
		List<CheckableViewModel> viewModels = new ArrayList<CheckableViewModel>();
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		Integer defaultId = null;
		try {
			defaultId = settingsService.getDefaultTemperatureSensorId();
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		// The sensor list is read outside the try, so a failure to read the default does not empty
		// the list.
		for (DataObject sensor : itemsService.getTemperatureSensorList()) {
			// equals with a null default is false, so no row is checked.
			viewModels.add(new CheckableViewModel(sensor.id, sensor.objectName, sensor.id.equals(defaultId)));
		}
		return viewModels;
	}

	@Override
	protected void saveChoice(int id) {
		try {
			manager.getBusinessService(SettingsService.class).setDefaultTemperatureSensorId(id);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
	}

	@Override
	protected int getEmptyTextResource() {
		return R.string.settings_no_temperature_sensor;
	}
}
