/*
 * Hosts AutomationCalendarModificationFragment, which is declared in the layout. It gives the
 * fragment an action that sends week-model rules for a date range, and a runnable that shows the
 * week-model chooser. A back press with unsaved changes opens a confirm dialog, and
 * preventSaveLoss lets the second pass through onBackPressed skip it.
 */
package com.welvera.android.domovea.ui.smartphone.automation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.automation.AutomationCalendarModificationFragment;
import com.welvera.android.domovea.ui.common.automation.ModifyCalendarAction;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.tools.ToastHelper;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.Calendar;

public class AutomationCalendarModificationActivity extends DomoveaSmartphoneActionBarActivity {
	
	private static final String TAG = AutomationCalendarModificationActivity.class.getSimpleName();
	private AutomationCalendarModificationFragment fragment;
	
	/**
	 * The rules are sent on a background thread and the activity finishes without waiting. A
	 * NotConnectedException is told with a toast.
	 */
	private final ModifyCalendarAction modifyCalendarAction = new ModifyCalendarAction(){
		@Override
		public void run(final Calendar beginDate, final Calendar endDate, final WeekModel weekModel) {
			// The application context is taken because finish() runs right after the thread
			// starts, and the toast may be shown after the activity is gone.
			final Context appContext = getApplicationContext();
			new Thread(new Runnable(){
				@Override
				public void run() {
					TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
					try {
						timeProgramService.setWeekModelRules(weekModel, beginDate, endDate);
					} catch (NotConnectedException e) {
						Log.w(TAG, "Week model rules not set", e);
						ToastHelper.showConnectionFailed(appContext);
					}							
				}						
			}).start();
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_automation_automationcalendarmodificationactivity);
		
		// The fragment comes from the layout, so it exists only after setContentView above. Its
		// setters are called once per creation.
		fragment = (AutomationCalendarModificationFragment) getSupportFragmentManager().findFragmentById(R.id.automation_calendar_modification_fragment); 
		fragment.setModifyCalendarAction(modifyCalendarAction);	
		fragment.setShowChooseWeekModelRunnable(new Runnable(){
			@Override
			public void run() {
				fragment.showChooseWeekModelFragmentInActivity();
			}
		});
	}

	
	
	/**
	 * No title and no right button are shown on this screen.
	 */
	@Override
	public CharSequence getActionBarTitle() {
		return null;
	}
	
	
	@Override
	public AbstractButtonData getActionBarRightButton() {
		return null;
	}
	
	/**
	 * Cleared only by the dialog's cancel button, so the next back press leaves without asking
	 * again.
	 */
	private boolean preventSaveLoss = true;
	
	@Override
	public void onBackPressed() {
	    // For example, with changes and the flag still true the dialog is shown. Cancel clears the
	    // flag and calls onBackPressed again, which now reaches super and leaves without applying.
	    if(preventSaveLoss && fragment.hasChanges()){
	    	
	    	// Use the Builder class for convenient dialog construction
    		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
    	    dlgAlert.setMessage(R.string.time_program_confirm_changes_key);
    	    dlgAlert.setNegativeButton(R.string.cancel_key,new DialogInterface.OnClickListener()
    	    {
    	       public void onClick(DialogInterface dialog, int which)
    	       {
    	    	   preventSaveLoss = false;
    	    	   dialog.dismiss();
    	    	   onBackPressed();
    	       }
    	    });
    	    dlgAlert.setPositiveButton(R.string.apply_key, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Apply hands off to the fragment. The activity does not finish here, but the
					// action above calls finish() when it runs.
					fragment.forceApply();
				}
    	    });
    	    // The dialog cannot be dismissed by back or outside taps, so the user must pick cancel
    	    // or apply.
    	    dlgAlert.setCancelable(false);
    	    dlgAlert.create().show();
	    }else{
	    	super.onBackPressed();
	    }
	}
}
