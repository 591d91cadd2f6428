/*
 * Shows the automation timeline in AutomationFragment and lets the action-bar right button swap it
 * for a calendar fragment and back, tracked by timelineVisible. A tapped step either opens
 * AutomationDetailActivity, when it has more than one action, or sends its rules on a background
 * thread. While the manager is ready the activity listens to TimeProgramService and passes
 * calendar changes to the calendar fragment and time-program changes to the timeline. The listener
 * is added in onManagerReady and onRestartAndManagerReady and removed in onStop.
 */
package com.welvera.android.domovea.ui.smartphone.automation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.ui.common.automation.AutomationCalendarFragment;
import com.welvera.android.domovea.ui.common.automation.AutomationFragment;
import com.welvera.android.domovea.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class AutomationActivity extends DomoveaSmartphoneActionBarActivity implements UiTimeProgramListener {
	
	private static final String TAG = AutomationActivity.class.getSimpleName();
	
	private boolean timelineVisible = true;
	private AutomationFragment fragment;
	private AutomationCalendarFragment calendarFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_automation_automationactivity);
		
		// Looking the fragment up by its tag after recreation stops a second timeline from being
		// added; the derogate action below is set on restored and new fragments alike, so its
		// callback is bound to this activity instance.
		AutomationFragment restoredFragment = (AutomationFragment) getSupportFragmentManager().findFragmentByTag("TimelineFragment");
		fragment = restoredFragment != null ? restoredFragment : AutomationFragment.newInstance(true);
		fragment.setDerogateAction(new AutomationStepAction(){
			@Override
			public void run(final StepDto step) {
				// A step with two or more actions goes to the detail screen. Zero or one action
				// toggles it directly with its own active flag, for example one action with active
				// false sends setStepRules(day, ids, false).
				if(step.stepActionDtoList.size() > 1){
					Intent intent = new Intent();
					intent.setClass(AutomationActivity.this, AutomationDetailActivity.class);
					// These three extras are the exact keys AutomationDetailActivity requires;
					// that activity throws if any is missing.
					intent.putExtra("Calendar", fragment.getDateTimeLine().getCalendarTarget());
					intent.putExtra("StepMode", step.mode);
					intent.putExtra("HourStr", step.hourStr);
					startActivity(intent);
				}else{
					// The service call runs off the UI thread. A NotConnectedException is only
					// logged, so the user sees no error.
					new Thread(new Runnable(){
						@Override
						public void run() {
							TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
							try {
								timeProgramService.setStepRules(fragment.getDateTimeLine().getCalendarTarget(), step.idList, step.active);
							} catch (NotConnectedException e) {
								Log.w(TAG, "NotConnected exception ignored", e);
							}							
						}						
					}).start();					
				}
			}			
		});
		// Only a new fragment is added, under the same tag that the lookup above uses.
		if(restoredFragment == null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.add(R.id.frameLayout, fragment, "TimelineFragment");
	        ft.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// On the calendar a back press runs switchFragment, which toggles timelineVisible and the
		// button icon and pops the back stack.
		if(timelineVisible){
			super.onBackPressed();
		}else{
			switchFragment.run();
		}
	}
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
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
    		// Removal is skipped when the manager is not ready, matching the additions, which only
    		// happen once it is ready.
    		manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(this);
    	}
		super.onStop();
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchFragment.run();
			}
		};
		// The icon is b_navcalendar while the timeline is showing and b_navday while the calendar
		// is showing.
		return new ImageButtonData(timelineVisible? R.drawable.b_navcalendar : R.drawable.b_navday, clickListener, null);
	}
	
	/**
	 * The flag is flipped before anything else, so getActionBarRightButton and onBackPressed read
	 * the new state from then on.
	 */
	private Runnable switchFragment = new Runnable(){
		@Override
		public void run() {
			//Toggle
			timelineVisible = !timelineVisible;
			
			refreshActionBarRightButton();
			
			if(!timelineVisible){
				//Instanciate it
				calendarFragment = AutomationCalendarFragment.newInstance(false);
				calendarFragment.setSwitchFragmentRunnable(switchFragment);
				//Replace fragment
				getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, R.anim.neutral, android.R.anim.fade_out).replace(R.id.frameLayout, calendarFragment).addToBackStack(null).commit();
			}else{
				//Back pressed simulation
				getSupportFragmentManager().popBackStack();
			}
		}		
	};
	
	@Override
	public void onCalendarChanged() {
		// calendarFragment stays null until the first switch to the calendar.
		if(calendarFragment != null){
        	calendarFragment.refreshModel();
        }
	}

	/**
	 * Week model changes need no action here.
	 */
	@Override
	public void onWeekModelChanged() {
		
	}

	@Override
	public void onTimeProgramChanged() {
		if(fragment != null){
			fragment.onDataChanged();
		}
	}
}
