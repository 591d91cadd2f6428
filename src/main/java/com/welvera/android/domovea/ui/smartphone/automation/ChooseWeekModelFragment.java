/*
 * Lists the service's week models, sorted by WeekModel.orderWeekList, in the list view inherited
 * from ChooseFragment. The action given to the setter is wrapped so the fragment closes after the
 * callback runs. The setter must be called before onManagerReady, because the adapter captures the
 * action when it is built there.
 */
package com.welvera.android.domovea.ui.smartphone.automation;

import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.support.fragment.ChooseFragment;

import java.util.List;

public class ChooseWeekModelFragment extends ChooseFragment {

	private ChooseWeekModelAction chooseWeekModelAction;
	
	public static ChooseWeekModelFragment newInstance() {
		return new ChooseWeekModelFragment();
	}

	public void setChooseWeekModelAction(final ChooseWeekModelAction chooseWeekModelAction) {
		// The caller's action runs first, then closeFragment, so the callback sees the fragment
		// still attached.
		this.chooseWeekModelAction = new ChooseWeekModelAction(){
			@Override
			public void run(WeekModel weekTemplate) {
				chooseWeekModelAction.run(weekTemplate);
				closeFragment();
			}			
		};
	}

	@Override
	protected void onManagerReady() {		
		//Retrieve model
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        List<WeekModel> weekModelList = timeProgramService.getWeekModelList();
        
        //Order the list
        WeekModel.orderWeekList(weekModelList);
		
		ChooseWeekModelAdapter chooseWeekModelAdapter = new ChooseWeekModelAdapter(ctx, weekModelList, chooseWeekModelAction); 
		
		listView.setAdapter(chooseWeekModelAdapter);
        listView.setOnItemClickListener(chooseWeekModelAdapter);
	}
}
