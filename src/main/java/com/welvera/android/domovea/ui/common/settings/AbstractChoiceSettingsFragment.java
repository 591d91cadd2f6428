package com.welvera.android.domovea.ui.common.settings;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.settings.CheckableAdapter.CheckableViewModel;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.List;

/**
 * A settings page where one item of a list is chosen (default group, default temperature,
 * profile): the current one is ticked and a click on another one saves it at once.
 */
public abstract class AbstractChoiceSettingsFragment extends BindedDomoveaFragment {

	protected ListView choiceListView;
	protected TextView emptyTextView;
	private CheckableAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_settings_choicefragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		choiceListView = (ListView) view.findViewById(R.id.choice_listview);
		emptyTextView = (TextView) view.findViewById(R.id.choice_empty_text);
		emptyTextView.setText(getEmptyTextResource());
		choiceListView.setEmptyView(emptyTextView);
	}

	@Override
	protected void onManagerReady() {
		final List<CheckableViewModel> viewModelList = buildViewModels();
		adapter = new CheckableAdapter(ctx, viewModelList, false, true);
		choiceListView.setAdapter(adapter);
		choiceListView.setOnItemClickListener(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				for (CheckableViewModel viewModel : viewModelList) {
					if (viewModel.isChecked()) {
						saveChoice(viewModel.id);
						break;
					}
				}
			}
		});
	}

	/** The rows, the current choice checked. */
	protected abstract List<CheckableViewModel> buildViewModels();

	/** Saves the row of this id as the new choice. */
	protected abstract void saveChoice(int id);

	/** Text shown when there is nothing to choose from. */
	protected abstract int getEmptyTextResource();
}
