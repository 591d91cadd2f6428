/*
 * A popup menu fragment shown over a device screen, offering shortcuts to device categories, the
 * group picker and adding favorites, plus a cancel button. newInstance packs the optional Group,
 * the categories flag and an optional category filter into the arguments, which onActivityCreated
 * reads while wiring the buttons. Every button first calls closePopup, which removes the fragment
 * and re-enables the action bar; the other three then navigate. onManagerReady later hides
 * shortcuts turned off in settings, using the button fields assigned in onActivityCreated.
 */
package com.welvera.android.domovea.ui.smartphone.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesCategoriesActivity;
import com.welvera.android.domovea.ui.smartphone.favorites.AddFavoriteTabActivity;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;

public class OthersMenuFragment extends StatusListenerDomoveaFragment 
{
	
	private boolean categoriesEnabled;
	private Button categoriesButton;
	private Button navigateButton;
	private Button favoritesButton;
	
	/**
	 * Group and categoriesInt are optional and stored only when non-null. The categories listener
	 * later checks for the filter key, and it receives null when no Group was stored.
	 */
	public static OthersMenuFragment newInstance(boolean categoriesEnabled, Group group, ArrayList<Integer> categoriesInt)
	{
		OthersMenuFragment fragment = new OthersMenuFragment();
		Bundle bundle = new Bundle();
		if (group != null)
		{
			bundle.putParcelable( "Group", group );
		}
		bundle.putBoolean("categoriesEnabled", categoriesEnabled);

		if (categoriesInt != null)
		{
			bundle.putIntegerArrayList("categoriesFilter", categoriesInt);
		}
		
		fragment.setArguments(bundle);

		return fragment;
	}
	
	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
		return inflater.inflate( R.layout.smartphone_devices_othersmenufragment, null );
    }
	
	
	@Override
    public void onActivityCreated( Bundle savedInstanceState ) 
	{
        super.onActivityCreated( savedInstanceState );
 	     
        // on controle la fermeture de l'activité
        View.OnClickListener closePopup = new View.OnClickListener() {
			@Override
			public void onClick( View arg0 )
			{
				closePopup();
			}
		};
        
        Button cancelButton = (Button) getView().findViewById( R.id.cancel_button );
        cancelButton.setOnClickListener( closePopup );
        
        favoritesButton = (Button) getView().findViewById( R.id.add_to_favorites_button );
        favoritesButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// on ferme le popup
	            closePopup();
	            
	            intentHelper.goToActivity(AddFavoriteTabActivity.class);
			}
		});
        
        
        
        // With categories disabled, the button is hidden and gets no listener.
        categoriesEnabled = getArguments().getBoolean("categoriesEnabled");
        categoriesButton = (Button) getView().findViewById( R.id.categories_button);

		if (categoriesEnabled)
        {
        	categoriesButton.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
					  // on ferme le popup
		            closePopup();
		            
		            // A missing "Group" argument yields null, which is still put into the Intent.
		            Group group = (Group) getArguments().getParcelable( "Group" );
		            // I gotoActivity categories
		            Intent intent = new Intent();
					intent.setClass( getActivity(), DevicesCategoriesActivity.class );
					intent.putExtra( "Group", group);
					
					// The filter is forwarded only when newInstance received one.
					if (getArguments().containsKey("categoriesFilter"))
					{
						ArrayList<Integer> categoriesInt = getArguments().getIntegerArrayList("categoriesFilter");
						intent.putIntegerArrayListExtra("categoriesFilter", categoriesInt);
		            }
					
					// Started from the host activity, so the FILTER_CATEGORIES_REQUEST result goes
					// to the activity's onActivityResult rather than to this fragment.
					getActivity().startActivityForResult(intent, DevicesActivity.FILTER_CATEGORIES_REQUEST);
				}
    		});
        }
        else
        {
        	categoriesButton.setVisibility(View.GONE);	
        }
        
        navigateButton = (Button) getView().findViewById( R.id.navigate_to_group_button );
        navigateButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
			    // on ferme le popup
	            closePopup();
	            
	            intentHelper.goToActivity(NavigateToGroupActivity.class);
			}
		});
    }
	
	
	/**
	 * The button fields must already be set by onActivityCreated. Turning off the devices shortcut
	 * hides both the categories and group-picker buttons, even when categories are enabled.
	 */
	@Override
	protected void onManagerReady()
	{
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		if (!settingsService.showDevicesShortcut())
		{
			categoriesButton.setVisibility(View.GONE);
			navigateButton.setVisibility(View.GONE);
		}
		
		if (!settingsService.showFavoritesShortcut())
		{
			favoritesButton.setVisibility(View.GONE);
		}
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////
	// les raccourcis de fermeture/ouverture
	/**
	 * Ferme la popup
	 */
	private void closePopup() 
	{
		// on supprime le fragment
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Removes this fragment through the host's support fragment manager. The host is then cast
        // to DomoveaSmartphoneActionBarActivity to re-enable its action bar, so this fragment must
        // live in such an activity.
        transaction.remove(this);
        transaction.commit();

        // on ré-active l'affichage de l'actionbar
     	((DomoveaSmartphoneActionBarActivity)getActivity()).enableActionBar();		
	}
}
