/*
 * Shows the detail of one time-program step. It reads the calendar, step mode and hour string from
 * the intent extras and hands them to AutomationDetailFragment, which is declared in the layout.
 * While the manager is ready it listens to TimeProgramService and refreshes the fragment when the
 * time program changes.
 */
package com.welvera.android.domovea.ui.smartphone.automation;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.ui.common.automation.AutomationDetailFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.Calendar;

public class AutomationDetailActivity extends DomoveaSmartphoneActionBarActivity implements UiTimeProgramListener {
	
	private AutomationDetailFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_automation_automationdetailactivity);
		
		Bundle b = getIntent().getExtras();
		// Any missing extra, or no extras at all, throws IllegalStateException, so this activity
		// can only be started with all three keys set.
		if(b == null || !b.containsKey("Calendar") || !b.containsKey("StepMode") 
				|| !b.containsKey("HourStr") ){
			throw new IllegalStateException("Activity need an Intent with a date");
		}else{
			//Initialisation
			Calendar calendar = (Calendar)b.getSerializable("Calendar");
			String hourStr = b.getString("HourStr");
			StepModeEnum stepMode = (StepModeEnum)b.getSerializable("StepMode");
			
			// Looked up by this id in the detail layout; it must be set before
			// onTimeProgramChanged runs, since that call has no null check.
			fragment = (AutomationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.automation_calendar_modification_fragment);
			
			fragment.setStepData(hourStr, stepMode, calendar);
			
		}
	}

	/**
	 * No title and no right button are shown.
	 */
	@Override
	public CharSequence getActionBarTitle() {
		return null;
	}

	
	@Override
	public AbstractButtonData getActionBarRightButton() {
		return null;
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// Added here and again on restart, and removed in onStop, so the activity listens only
		// between a ready manager and stop.
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
	}
    
    @Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
	}
    
    @Override
	public void onStop() {
    	if(isManagerReady()){
    		manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(this);
    	}
		super.onStop();
	}

	/**
	 * Calendar and week model changes need no action on this screen.
	 */
	@Override
	public void onCalendarChanged() {
		
	}

	@Override
	public void onWeekModelChanged() {
		
	}

	@Override
	public void onTimeProgramChanged() {
		fragment.onDataChanged();
	}
}
