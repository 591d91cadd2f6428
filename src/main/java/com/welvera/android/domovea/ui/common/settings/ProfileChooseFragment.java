/*
 * Builds one checkable row per server profile from SettingsService, checking the row of the
 * current profile, and sends the picked profile id back through the same service when a choice is
 * saved.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Profile;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.settings.CheckableAdapter.CheckableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the user profile of the house among those the server gives.
 */
public class ProfileChooseFragment extends AbstractChoiceSettingsFragment {

	private static final String TAG = ProfileChooseFragment.class.getSimpleName();

	@Override
	protected List<CheckableViewModel> buildViewModels() {
		List<CheckableViewModel> viewModels = new ArrayList<CheckableViewModel>();
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		Profile current = settingsService.getCurrentProfile();
		for (Profile profile : settingsService.getAllProfile()) {
			// Rows are matched by id, not by object; when there is no current profile (null),
			// every row starts unchecked.
			viewModels.add(new CheckableViewModel(profile.id, profile.name, current != null && current.id == profile.id));
		}
		return viewModels;
	}

	@Override
	protected void saveChoice(int id) {
		try {
			manager.getBusinessService(SettingsService.class).chooseCurrentProfile(id);
		} catch (NotConnectedException e) {
			// When the connection is lost, the choice is not saved and only a warning is logged;
			// nothing is retried.
			Log.w(TAG, "NotConnected exception ignored", e);
		}
	}

	@Override
	protected int getEmptyTextResource() {
		return R.string.settings_no_profile;
	}
}
