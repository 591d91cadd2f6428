/*
 * Lets the user choose which kinds of results a search covers (groups, devices or both) and saves
 * the choice through SettingsService. When the manager is ready it builds two checkable rows from
 * the current SearchFilter. Those rows go to a CheckableAdapter that also handles row clicks. A
 * data-set observer on that adapter recomputes and saves the filter each time the check states
 * change.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.settings.SearchFilter;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.settings.CheckableAdapter.CheckableViewModel;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchOptionsFragment extends BindedDomoveaFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_settings_searchoptionsfragment, null);
	}
	
	@Override
	protected void onManagerReady() {
		
		ListView searchOptionsListView = (ListView)getView().findViewById(R.id.search_options_listview);
		
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		final SearchFilter searchFilter = settingsService.getCurrentSearchFilter();

		final List<CheckableViewModel> checkableViewModelList = new ArrayList<CheckableViewModel>();
		// ALL checks both rows, while GROUPS or DEVICES checks only its own row.
		checkableViewModelList.add(new CheckableViewModel(SearchFilter.GROUPS.id, getString(R.string.settings_filter_group_key), searchFilter.equals(SearchFilter.GROUPS) || searchFilter.equals(SearchFilter.ALL)));
		checkableViewModelList.add(new CheckableViewModel(SearchFilter.DEVICES.id, getString(R.string.settings_filter_devices_key), searchFilter.equals(SearchFilter.DEVICES) || searchFilter.equals(SearchFilter.ALL)));
		CheckableAdapter adapter = new CheckableAdapter(ctx, checkableViewModelList, true, true);
		searchOptionsListView.setAdapter(adapter);
		searchOptionsListView.setOnItemClickListener(adapter);
		
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				
				SearchFilter selectedFilter = null;
				int nbSelected = 0;
				// With exactly one row checked, the loop leaves that row's filter; for example,
				// only devices checked gives SearchFilter.getById(SearchFilter.DEVICES.id).
				for(CheckableViewModel s : checkableViewModelList){
					if(s.isChecked){
						selectedFilter = SearchFilter.getById(s.id);
						nbSelected++;
					}
				}
				
				// Both rows checked (2 of 2) maps to ALL rather than to whichever checked row the
				// loop saw last.
				if(nbSelected==checkableViewModelList.size()){
					selectedFilter = SearchFilter.ALL;
				}
				
				// With no row checked, nothing is saved, so the previously stored filter stays in
				// effect.
				if(selectedFilter != null){
					settingsService.saveSearchFilter(selectedFilter);
				}
			}
		});
		
	}
}
