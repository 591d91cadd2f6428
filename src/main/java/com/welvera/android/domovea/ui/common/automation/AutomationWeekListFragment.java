/*
 * Lists the week models from `TimeProgramService` in the order set by `WeekModel.orderWeekList`,
 * shown through a `WeekModelAdapter`. `onViewCreated` finds the list view, and `onManagerReady`
 * then fetches, orders and attaches the data. `refresh` only tells the adapter to redraw the same
 * list; it never fetches again and needs `onManagerReady` to have created the adapter.
 */
package com.welvera.android.domovea.ui.common.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.tablet.automation.WeekModelAdapter;

import java.util.List;

public class AutomationWeekListFragment extends BindedDomoveaFragment {

	private ListView weekListView;

	private WeekModelAdapter weekModelAdapter;

	private List<WeekModel> weekModelList;

	public static AutomationWeekListFragment newInstance() {
		return new AutomationWeekListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.common_automation_automationweeklistfragment, null);
	}

	@Override
	protected void onManagerReady() {
		TimeProgramService timeProgramService = manager
				.getBusinessService(TimeProgramService.class);
		weekModelList = timeProgramService.getWeekModelList();
		// The return value is not used, so the display order depends on this call reordering the
		// list it is given.
		WeekModel.orderWeekList(weekModelList);
		weekModelAdapter = new WeekModelAdapter(ctx, weekModelList,
				getFragmentManager());
		weekListView.setAdapter(weekModelAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		weekListView = (ListView) view.findViewById(R.id.week_list);

	}

	public void refresh() {
		// Redraws from the list already held, so it shows changes made inside those `WeekModel`
		// objects but no new models from the service.
		weekModelAdapter.notifyDataSetChanged();
	}
}
