/*
 * Hosts HouseStatusFragment on a smartphone screen titled with the house-status string and with no
 * right action bar button. After setting the layout it finds the fragment and makes any item click
 * close the screen through onBackPressed.
 */
package com.welvera.android.domovea.ui.smartphone.status;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class StatusActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_status_housestatuslistactivity);
		// The layout must declare the fragment with id status_fragment; otherwise the cast yields
		// null and the next call fails.
		HouseStatusFragment fragment = (HouseStatusFragment) getSupportFragmentManager().findFragmentById(R.id.status_fragment);
		fragment.setActionOnItemClick(new Runnable() {
			
			@Override
			public void run() {
				onBackPressed();
			}
		});
	}
	
	@Override
	public ImageButtonData getActionBarRightButton() {
		return null;
	}
	
	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.house_status_key);
	}
}
