/*
 * Shows a popup menu for one day with cancel, sequences and an all-day button. newInstance stores
 * the day as milliseconds, the step id list and the inactive flag in the arguments, and
 * onActivityCreated reads them back. The all-day button is shown only when there are step ids, and
 * its click listener is set only once the manager is ready. A click sends every listed step the
 * opposite of isAllInactive on a background thread, then closes the popup.
 */
package com.welvera.android.domovea.ui.smartphone.automation;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.smartphone.sequences.SequencesActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class AutomationMenuFragment extends BindedDomoveaFragment {
	
	private static final String TAG = AutomationMenuFragment.class.getSimpleName();
	
	private Calendar day;
	private ArrayList<Integer> stepIdList = new ArrayList<Integer>();
	private boolean isAllInactive;
	private Button activateAllDayButton;

	public static AutomationMenuFragment newInstance(Calendar day, ArrayList<Integer> stepIdList, boolean isAllInactive){
    	AutomationMenuFragment fragment = new AutomationMenuFragment();
    	Bundle args = new Bundle();
    	args.putBoolean("IsAllInactive", isAllInactive);
    	// The day is kept as epoch milliseconds so it fits in the Bundle. It is rebuilt in the
    	// default time zone when read back.
    	args.putLong("Day", day.getTimeInMillis());
    	args.putIntegerArrayList("StepIdList", stepIdList);
    	fragment.setArguments(args);
		return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_automation_automationmenufragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle b = getArguments();
		day = Calendar.getInstance();
		day.setTimeInMillis(b.getLong("Day"));
		// This replaces the empty default list with the argument list, so the later checks see
		// what newInstance received.
		stepIdList = b.getIntegerArrayList("StepIdList");
		isAllInactive = b.getBoolean("IsAllInactive");
		
		Button cancelButton = (Button)getView().findViewById(R.id.cancel_button);
		Button sequencesButton = (Button)getView().findViewById(R.id.sequence_button);
		activateAllDayButton = (Button)getView().findViewById(R.id.activate_all_day_button);
		//Configuration
		if(stepIdList.size() > 0){
			activateAllDayButton.setVisibility(View.VISIBLE);
			activateAllDayButton.setText(isAllInactive? R.string.time_program_activate_all_day_key : R.string.time_program_derogate_all_day_key);
		}else{
			activateAllDayButton.setVisibility(View.GONE);
		}
		
		//Listeners
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closePopup();
			}
		});
		sequencesButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closePopup();
				intentHelper.goToActivity(SequencesActivity.class);
			}
		});		
	}
	/**
	 * Relies on activateAllDayButton having been found in onActivityCreated. Until this runs,
	 * tapping the button does nothing.
	 */
	@Override
	protected void onManagerReady() {
		activateAllDayButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							// An empty or null id list or a missing day skips the call, so no
							// request is sent for an empty day.
							if(day != null && stepIdList != null && !stepIdList.isEmpty()){
								TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
								timeProgramService.setStepRules(day, stepIdList, !isAllInactive);
							}
						} catch (NotConnectedException e) {
							// Connection failures are only logged; the popup is already closed by
							// then.
							Log.w(TAG, "NotConnected exception ignored", e);
						}							
					}						
				}).start();
				// The popup closes at once, without waiting for the background call to finish.
				closePopup();
			}			
		});
	}
	
	/**
	 * Removes this fragment and re-enables the action bar; the host must be a
	 * DomoveaActionBarActivity.
	 */
	private void closePopup(){
    	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    	transaction.remove(this);
    	transaction.commit();
    	((DomoveaActionBarActivity)getActivity()).enableActionBar();
    }
}
