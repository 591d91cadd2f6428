/*
 * Lists notifications through a NotificationListFragment declared in the layout, and acts as that
 * fragment's NotificationDetailHandler. A tap reaches gotoDetail, which opens
 * NotificationDetailActivity with the tapped item under the same "Notification" key that activity
 * requires. An optional boolean "FilterSecurity" extra is forwarded to the fragment's security
 * filter. Notification events are relayed to the fragment on the UI thread.
 */
package com.welvera.android.domovea.ui.smartphone.notifications;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.ui.common.notifications.NotificationDetailHandler;
import com.welvera.android.domovea.ui.common.notifications.NotificationListFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.List;

public class NotificationListActivity extends DomoveaSmartphoneActionBarActivity implements NotificationDetailHandler  
{

	@Override
    protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );	
		setContentView( R.layout.smartphone_notification_listactivity );

		// The cast and the handler registration assume the layout declares this fragment, so
		// setContentView must run first.
		final NotificationListFragment fragment = (NotificationListFragment) getSupportFragmentManager().findFragmentById( R.id.notification_list_fragment );
		fragment.setNotificationDetailHandler( this );
		
		Bundle bundle = getIntent().getExtras();
		// Only an explicit extra changes the filter; without it the fragment keeps its own
		// setting.
		if ( bundle != null 
			 && bundle.containsKey( "FilterSecurity" ) == true )
		{
			boolean filterSecurity = bundle.getBoolean( "FilterSecurity" );
			fragment.setSecurityFilter( filterSecurity );
		}
	
	}

	@Override
	public CharSequence getActionBarTitle() 
	{
		return getString( R.string.notifications_title_key );
	}
	

	@Override
	public AbstractButtonData getActionBarRightButton() 
	{
		return getGoToMenuImageButton();
	}


	@Override
	public void notificationListLoaded( List<Notification> notificationList )
	{
	}
	
	/**
	 * Details open in a separate activity on this screen, so there is no inline pane to close.
	 */
	@Override
	public void closeDetail()
	{
		// nothing
	}


	@Override
	protected boolean isNotificationPopupAuthorized()
	{
		return false;  // on est déjà dans la liste !
	}
	
	
	@Override
	public void gotoDetail( Notification notif ) 
	{
		// gestion du clic vers une notification
		Intent intent = new Intent();
		intent.setClass( this, NotificationDetailActivity.class );
		intent.putExtra( "Notification", notif );
		startActivity( intent );
	}
	
	@Override
	protected void afterNotificationEvent()
	{
		super.afterNotificationEvent();
		final NotificationListFragment fragment = (NotificationListFragment) getSupportFragmentManager().findFragmentById( R.id.notification_list_fragment );
		if ( fragment != null )
		{
			// The event may arrive off the main thread, so the fragment's update is posted to the
			// UI thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					fragment.onNotificationEvent();	
				}
			});
		}
	}

}
