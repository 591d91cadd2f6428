package com.welvera.android.domovea.ui.common.support.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ActionBarActivity;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.common.support.view.CheckableButton;

/**
 * Activity that represents a Domovea Activity with an action bar
 *
 *
 */
public abstract class DomoveaActionBarActivity extends ActionBarActivity {
	
	
	// Parent activity of this one
	protected String parentName;
	
	// SharedPreferences for Domovea
	private static final String CONN_PREFS = "CONN_PREFS";
	/**
	 * Key in the CONN_PREFS file that holds whether the current connection is local.
	 */
	private static final String LOCAL_CONNECTION = "localConnection";

	/**
	 * Do necessary initialize of this activity base behavior
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retrieve parentName from extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// parentName stays null when there are no extras or no such key.
			parentName = extras.getString("parentName");
		}
	}
	
	@Override
	public CharSequence getActionBarTitle() {
		return getTitle();
	}

	/**
	 * Disable the activity to render its actionbar
	 */
	public void disableActionBar() {
		// Disabling shows the shadow view and enabling hides it. The current layout must contain
		// it, or findViewById returns null.
		findViewById(R.id.actionbar_shadow_part).setVisibility(View.VISIBLE);
	}

	/**
	 * Enable the activity to render its actionbar
	 */
	public void enableActionBar() {
		findViewById(R.id.actionbar_shadow_part).setVisibility(View.GONE);
	}
	
	/**
	 * Show the second part of the actionbar, and set the buttonData to render the Button View {@link R.id#master_detail_button}  
	 * @param buttonData the button data
	 */
	public void enableMasterDetailPart(ButtonData buttonData) {
		View masterDetailPart = findViewById(R.id.actionbar_master_detail_part);
		// Set the text and the associated onClickListener
		Button masterDetailButton = (Button) findViewById(R.id.master_detail_button);
		masterDetailButton.setText(buttonData.getText());
		masterDetailButton.setOnClickListener(buttonData.getClickListener());
		// Show
		masterDetailPart.setVisibility(View.VISIBLE);
	}

	/**
	 * Set checked of check state to the master detail button
	 * @param isChecked the check state to set
	 */
	public void setMasterDetailButtonCheckState(boolean isChecked) {
        // The cast requires master_detail_button to be a CheckableButton, while
        // enableMasterDetailPart treats it as a Button.
        CheckableButton masterDetailButton = (CheckableButton) findViewById(R.id.master_detail_button);
        masterDetailButton.setChecked(isChecked);
	}
	
	/**
	 * If the current connection selected is local mode or not
	 * @return local mode or not
	 */
	@Override
	public boolean isCurrentConnectionLocal() {
		SharedPreferences prefs = getSharedPreferences(CONN_PREFS, Context.MODE_PRIVATE);
		// Defaults to true, so a device with no stored choice counts as a local connection.
		return prefs.getBoolean(LOCAL_CONNECTION, true);
	}
	
}
