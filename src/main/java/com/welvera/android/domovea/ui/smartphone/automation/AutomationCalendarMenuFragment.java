/*
 * Shows a popup menu with cancel, sequences and, when the layout has one, modify buttons. Every
 * button closes the popup first, and sequences and modify then start their activity through
 * intentHelper.
 */
package com.welvera.android.domovea.ui.smartphone.automation;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.smartphone.sequences.SequencesActivity;

public class AutomationCalendarMenuFragment extends BindedDomoveaFragment {

	public static AutomationCalendarMenuFragment newInstance(){
    	return new AutomationCalendarMenuFragment();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent, so the layout's root layout params are not
		// applied from the container.
		return inflater.inflate(R.layout.common_automation_automationcalendarmenufragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button cancelButton = (Button)getView().findViewById(R.id.cancel_button);
		Button sequencesButton = (Button)getView().findViewById(R.id.sequence_button);
		Button modifyButton = (Button)getView().findViewById(R.id.modify_button);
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
		// The modify button can be absent from the layout, so it is wired only when findViewById
		// finds it.
		if(modifyButton != null){
			modifyButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					closePopup();
					intentHelper.goToActivity(AutomationCalendarModificationActivity.class);
				}
			});
		}
	}
	/**
	 * Nothing in this menu needs the manager.
	 */
	@Override
	protected void onManagerReady() {
		
	}
	
	/**
	 * Removes this fragment in a transaction and re-enables the action bar. The host activity must
	 * be a DomoveaActionBarActivity or the cast throws ClassCastException.
	 */
	private void closePopup(){
    	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    	transaction.remove(this);
    	transaction.commit();
    	((DomoveaActionBarActivity)getActivity()).enableActionBar();
    }
}
