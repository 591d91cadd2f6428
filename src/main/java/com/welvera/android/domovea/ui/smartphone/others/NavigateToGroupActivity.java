/*
 * Hosts the quick group-picker screen: the activity only inflates its layout, titles the action
 * bar with the quick-access string, and supplies no right-hand action-bar button.
 */
package com.welvera.android.domovea.ui.smartphone.others;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class NavigateToGroupActivity extends DomoveaSmartphoneActionBarActivity
{
	@Override
    protected void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.smartphone_others_navigategroupactivity );
    }
	
	@Override
	public CharSequence getActionBarTitle() 
	{
		return getString( R.string.quick_access_to_a_group_key );
	}
	
	
	@Override
	public AbstractButtonData getActionBarRightButton()
	{
		// Null leaves the right-hand button slot without button data.
		return null;
	}
	
}
