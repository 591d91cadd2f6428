/*
 * Displays a settings list supplied from outside through setSettingsViewModelList, using
 * SettingsAdapter for both rendering and click handling. The ListView is looked up as soon as the
 * view exists, but the adapter is built only once the manager is ready.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.settings.SettingsAdapter.SettingsViewModel;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.List;

public class SettingsFragment extends BindedDomoveaFragment {

	public static SettingsFragment newInstance(){
		return new SettingsFragment();
	}
	
	private List<SettingsViewModel> settingsViewModelList;
	private ListView settingsListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_settings_settingsfragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		settingsListView = (ListView)view.findViewById(R.id.settings_listview);
	}
	
	@Override
	protected void onManagerReady() {

		// setSettingsViewModelList must have been called before this point, because the adapter
		// keeps this exact list reference and sizes the list from it.
		SettingsAdapter adapter = new SettingsAdapter(ctx, settingsViewModelList);
		settingsListView.setAdapter(adapter);
		settingsListView.setOnItemClickListener(adapter);
		
	}

	public void setSettingsViewModelList(List<SettingsViewModel> settingsViewModelList) {
		this.settingsViewModelList = settingsViewModelList;
	}
	
}
