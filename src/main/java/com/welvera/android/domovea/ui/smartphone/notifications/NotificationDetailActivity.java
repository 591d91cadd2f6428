/*
 * Shows one notification in full. The launching Intent must carry a Parcelable under
 * "Notification", and that object is handed, with the result of isTablet(), to a
 * NotificationDetailFragment placed in the layout's frame.
 */
package com.welvera.android.domovea.ui.smartphone.notifications;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.ui.common.notifications.NotificationDetailFragment;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class NotificationDetailActivity extends DomoveaSmartphoneActionBarActivity 
{

	@Override
    protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );

		Bundle bundle = getIntent().getExtras();
		// A missing extras bundle or key is treated as a programming error. A key that is present
		// but holds null instead falls through and leaves the screen without content.
		if ( bundle == null || !bundle.containsKey( "Notification" ) )
		{
			throw new IllegalStateException( "NotificationDetailActivity need an Intent with a Notification" );
		}
		Notification notification = bundle.getParcelable( "Notification" );

		if ( notification != null )
		{
			setContentView( R.layout.smartphone_notification_detailactivity );
	
			// On recreation the fragment manager restores the earlier fragment itself, so adding
			// it only on first creation avoids a duplicate.
			if ( savedInstanceState == null )
			{			
				NotificationDetailFragment fragment = NotificationDetailFragment.newInstance( notification, isTablet() );
				getSupportFragmentManager().beginTransaction().add( R.id.frameLayout, fragment, "notificationDetail" ).show( fragment ).commit();
			}	
		}
	}
	
	@Override
	protected boolean isNotificationPopupAuthorized()
	{
		return false;
	}

	@Override
	public CharSequence getActionBarTitle() 
	{
		return getString( R.string.notifications_title_key );
	}
}
