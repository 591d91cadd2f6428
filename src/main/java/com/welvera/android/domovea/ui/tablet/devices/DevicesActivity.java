/*
 * Tablet screen that lists devices next to a group hierarchy panel, either for one group or for a
 * list passed in by the Intent. onCreate reads the Intent extras and the saved state.
 * onManagerReady and onRestartAndManagerReady load the root group and the authorized group list,
 * then pick what to show. The show methods swap the DeviceListFragment in the frame layout and
 * update the title, the selected group and the enabled state of the action bar buttons. The left
 * button opens a category filter popup and the right one a command popup; these popups and the
 * device list call back through the three controller objects at the end, which share the filter,
 * the current group and the button rectangles with the activity.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.common.settings.ProtectionCodeFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.ui.common.support.tools.RectHelper;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity 
	extends MenuActivity
	implements DevicesMasterDetailHandler, DataObjectAction.DataObjectActionInterceptor {
	private static final String TAG = DevicesActivity.class.getSimpleName();

	/**
	 * Group from the "Group" extra. It is shown first, and shown again after a restore while
	 * protection is active.
	 */
	private Group initGroup;
	/**
	 * List from the "DataObjectList" extra, used when no initial group is given. While
	 * commandGroup is set, it also decides which commands the right button offers.
	 */
	private List<DataObject> initDataObjectList;
	/**
	 * Non-null only while the Intent's list is on screen: it comes from the "CommandGroup" extra
	 * and is cleared whenever a group is shown. When set, it takes precedence over currentGroup as
	 * the target of both popups.
	 */
	private Group commandGroup;
	private Group rootGroup;
	/**
	 * Group on screen, or null while a plain device list is shown. It is saved and restored with
	 * the instance state.
	 */
	private Group currentGroup;
	/**
	 * Selected categories, or null when nothing is filtered. It is reset when a list is shown or
	 * when a different group is shown.
	 */
	private List<CategoryEnum> categoriesFilter;
    private GroupHierarchyFragment groupListFragment;
    /**
     * Groups the user may open without the protection code, read from settings. Null means no
     * protection; it is set to null once the right code is typed.
     */
    private List<String> authorizedGroupList;
    
    /**
     * Screen rectangles of the action bar buttons, used as popup anchors. The controllers measure
     * them lazily, and they are saved with the instance state.
     */
    private Rect leftButtonRect;
    private Rect rightButtonRect;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		Bundle b = getIntent().getExtras();
		
		// At least one of the two keys must be present. The values read below may still be null.
		if(b == null || (!b.containsKey("Group") && !b.containsKey("DataObjectList"))) {
			throw new IllegalStateException("DevicesActivity need an Intent with a Group or DataObjectList");
		}
		
		initGroup = b.getParcelable("Group");
		initDataObjectList = b.getParcelableArrayList("DataObjectList");
		
		if(initGroup != null || initDataObjectList != null) {
			groupListFragment = (GroupHierarchyFragment) getSupportFragmentManager()
			.findFragmentById(R.id.groups_list);
			
			groupListFragment.setDevicesMasterDetailHandler(this);
			
			commandGroup = b.getParcelable("CommandGroup");
		}
		
		if(savedInstanceState != null) {
        	leftButtonRect = savedInstanceState.getParcelable("leftButtonRect");
        	rightButtonRect = savedInstanceState.getParcelable("rightButtonRect");
        	currentGroup = savedInstanceState.getParcelable("group");
			// Categories travel as a list of enum ordinals, matching what onSaveInstanceState
			// writes.
			categoriesFilter = CategoryEnum.fromOrdinalList(savedInstanceState.getIntegerArrayList("Categories"));
        }
	}
	
	@Override
    protected void onManagerReady() {
    	super.onManagerReady();
    	
    	ItemsService itemsService = manager.getBusinessService(ItemsService.class);
    	SettingsService settingsService = manager.getBusinessService(SettingsService.class);
    	authorizedGroupList = settingsService.getAuthorizeGroupList();
    	
		try {
			rootGroup = itemsService.getRootGroup();
			
			if(rootGroup != null) {
				
				// enable master detail part
				ButtonData masterDetailButtonData = null;
				// The master-detail button shows the root group without bypassing protection, so
				// while an authorized list is set it asks for the code (see show).
				masterDetailButtonData = new ButtonData(
					new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						show(rootGroup, false);
					}
				}, rootGroup.objectName, false);
					
				enableMasterDetailPart(masterDetailButtonData);
				
				// On a fresh start, the initial group wins over the initial list.
				if(savedInstanceState == null) {
					// show initGroup if exist
					if(initGroup != null) {
						show(initGroup, true);
					} else if(initDataObjectList != null) {
						show(initDataObjectList);
					} else {
						throw new IllegalStateException("unhandled case no initGroup and no initDataObjectList");
					}
				}
				
				// Can't restore fragment with groups as arguments
				if(savedInstanceState != null && authorizedGroupList != null) {
					currentGroup = initGroup;
					show(initGroup, true);
				}
			}
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		
		// Happens when the items service throws NotConnectedException or returns no root group;
		// both action bar buttons are then disabled.
		if(rootGroup == null) {
			setEnableActionBarRightButton(false);
			setEnableActionBarLeftButton(false);
		}
    }
	
	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
    	SettingsService settingsService = manager.getBusinessService(SettingsService.class);
    	authorizedGroupList = settingsService.getAuthorizeGroupList();
    	
		try {
			rootGroup = itemsService.getRootGroup();
			
			if(rootGroup != null) {
				// enable master detail part
				ButtonData masterDetailButtonData = null;
				masterDetailButtonData = new ButtonData(
					new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						show(rootGroup, false);
					}
				}, rootGroup.objectName, false);
					
				enableMasterDetailPart(masterDetailButtonData);
				
				if(savedInstanceState == null) {
					// show the current group if any, else initGroup if exist
					if(currentGroup != null) {
						show(currentGroup, true);
					} else if(initGroup != null) {
						show(initGroup, true);
					} else if(initDataObjectList != null) {
						show(initDataObjectList);
					} else {
						throw new IllegalStateException("unhandled case no initGroup and no initDataObjectList");
					}
				}
				// Can't restore fragment with groups as arguments
				else if(authorizedGroupList != null) {
					currentGroup = initGroup;
					show(initGroup, true);
				}
			}
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
    	outState.putParcelable("leftButtonRect", leftButtonRect);
    	outState.putParcelable("rightButtonRect", rightButtonRect);
    	outState.putParcelable("group", currentGroup);
    	// The cast is needed because putIntegerArrayList takes an ArrayList.
    	outState.putIntegerArrayList("Categories", (ArrayList<Integer>) CategoryEnum.toOrdinalList(categoriesFilter));
    }
	
	@Override
	protected void selectMenuItem() {
		menuBar.setDevicesSelected();
	}
	
	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.tablet_devices_devicesactivity;
	}
	
	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				// Cleared so the controller measures the button again each time the popup opens.
				leftButtonRect = null;
				DevicesCategoriesFragment fragment = DevicesCategoriesFragment.newInstance(commandGroup != null ? commandGroup : currentGroup);
				fragment.show(getSupportFragmentManager(), "popupFragment");
			}
		};
		
		return new ButtonData(clickListener, getString(R.string.filter_by_category_key), false);
	}
	
	@Override
	public ButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {			
				boolean forceHideLightCommand = false;
				boolean forceHideShutterCommand = false;
				boolean forceHideEnergyCommand = false;
				
				// we currently looking home or group 
				// we hide action not accessible in this commandGroup
				if(commandGroup != null) {
					if(!DataObject.containsLights(initDataObjectList)) {
						forceHideLightCommand = true;
					}
					
					if(!DataObject.containsShutter(initDataObjectList)) {
						forceHideShutterCommand = true;
					}
					
					if(!DataObject.containsEnergyDevices(initDataObjectList)) {
						forceHideEnergyCommand = true;
					}
				}
				// we currently looking group filtered by category 
				// => force hide action not accessible currently
			    else if(categoriesFilter != null) {
					// Example: a filter of [SHUTTER] hides the light and energy commands.
					if(!categoriesFilter.contains(CategoryEnum.LIGHTNINGS)) { 
						forceHideLightCommand = true;
					}
					if(!categoriesFilter.contains(CategoryEnum.SHUTTER)) { 
						forceHideShutterCommand = true;
					}
					if(!categoriesFilter.contains(CategoryEnum.ENERGY_MANAGEMENT)) { 
						forceHideEnergyCommand = true;
					}
				}// else: if no group and no filter no need to force hide command.
				
				rightButtonRect = null;
				DevicesCommandFragment fragment = DevicesCommandFragment.newInstance(
						commandGroup != null ? commandGroup : currentGroup,
						forceHideLightCommand, forceHideShutterCommand, 
						forceHideEnergyCommand);
				
				fragment.show(getSupportFragmentManager(), "commandFragment");
			}
		};
		
		return new ButtonData(clickListener, getString(R.string.commands_key), false);
	}
	
/* Implementation of DevicesMasterDetailHandler */
	
	@Override
	public void show(Group group, boolean bypassProtection) {
		
		if(group == null) {
			group = rootGroup;
		}
		
		// Because && binds tighter than ||, the code is skipped when bypassing, when there is no
		// protection list, or when the group is in the list and is not the root. So while a list
		// is set, the root group always asks for the code unless bypassed.
		if(bypassProtection || authorizedGroupList == null ||
				authorizedGroupList.contains(group.objectId) && 
				!group.objectId.equals(rootGroup.objectId)) {
			
			show(group);
		} 
		else {// Protected case
			// A null group was already replaced by the root above. The final copy lets the
			// callback show the group chosen here.
			final Group testGroup = group;
			final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
			
			protectionFragment.setController(new ProtectionCodeFragment.Controller() {
				@Override
				public void onCorrectCodeTyped() {
					// Clearing the list turns protection off until it is reloaded from settings in
					// onManagerReady or onRestartAndManagerReady.
					authorizedGroupList = null;
					protectionFragment.dismiss();
					
					groupListFragment.setSelectedGroup(testGroup);
					show(testGroup);
				}
				@Override
				public void onPopupShown() {
					setMasterDetailButtonCheckState(false);
				}
				@Override
				public void onPopupClosed() {
				}
			});
			
			protectionFragment.show(getSupportFragmentManager(), "CodeFragment");
		}
		
	}
	
	/**
	 * Shows a group without any protection check, so callers must do that check first where it is
	 * needed. Switching to a different group drops the category filter, while showing the same
	 * group again keeps it.
	 */
	private void show(Group group) {
		if(currentGroup != null && !group.equals(currentGroup)) {
			categoriesFilter = null;
		}
		
		currentGroup = group;
		// Leaving the Intent's list means commands now target currentGroup and are no longer
		// limited by initDataObjectList.
		commandGroup = null;
		
		blockCommandButtonIfNeeded(group);
		
		setMasterDetailButtonCheckState(group.equals(rootGroup));
		setTitle(group.objectName);
		
		groupListFragment.setSelectedGroup(group);
		
		DeviceListFragment fragment = DeviceListFragment.newInstance(
				group, (ArrayList<Integer>)CategoryEnum.toOrdinalList(categoriesFilter), false, DeviceOrderType.DEVICE);
		
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.frameLayout, fragment, "deviceList")
			.commit();
	}
	
	/**
	 * Shows the Intent's list under the root group's title and selection. commandGroup is kept, so
	 * commands still target it.
	 */
	private void show(List<DataObject> dataObjectList) {
		categoriesFilter = null;
		currentGroup = null;
		
		blockCommandButtonIfNeeded(commandGroup);
		
		setMasterDetailButtonCheckState(true);
		setTitle(rootGroup.objectName);
		
		groupListFragment.setSelectedGroup(rootGroup);
		
		DeviceListFragment fragment = DeviceListFragment.newInstance(
				dataObjectList, false, this.commandGroup);
		
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.frameLayout, fragment, "deviceList")
			.commit();
	}
	
	private void blockCommandButtonIfNeeded(Group group) {
		// A group gets a command button only if it holds lights, shutters or energy devices
		if(categoriesFilter == null) {
			// Example: a group with lights and no filter gets an enabled command button. A null
			// group, as when a list is shown without commandGroup, gets a disabled one.
			setEnableActionBarRightButton(group != null && (group.hasLight() || group.hasShutter() || group.hasEnergy()));
		}
		// Otherwise a group is expected to have a command button if one of the right categories is set
		else {
			// Example: a group holding only lights, with a filter of [SHUTTER], gets a disabled
			// button.
			setEnableActionBarRightButton(group != null && (
					(group.hasLight() && categoriesFilter.contains(CategoryEnum.LIGHTNINGS)) ||  
					(group.hasShutter() && categoriesFilter.contains(CategoryEnum.SHUTTER)) || 
					(group.hasEnergy() && categoriesFilter.contains(CategoryEnum.ENERGY_MANAGEMENT))));
		}
	}
	
	/**
	 * Called through deviceListController once the device list has loaded.
	 */
	private void blockCategoriesButtonIfNeeded(List<DataObject> deviceList) {
		// We can filter only if there's something to filter
		setEnableActionBarLeftButton(deviceList != null && !deviceList.isEmpty());
	}
	
/* Implementation of DataObjectActionInterceptor */

	@Override
	public boolean interceptAction(DataObject dataObject) {
		// Group rows open inside this activity instead of running the default action, and they
		// skip the protection check.
		if(dataObject instanceof Group) {
			
			show((Group)dataObject);
			
			return true;
		}
		
		return false;
	}
	
/* Access to view controllers */
	
	private DevicesCategoriesFragmentController categorieController = new DevicesCategoriesFragmentController() {
		@Override
		public void onSelectedCategoriesChanged(
				List<CategoryEnum> categories) {
			
			DevicesActivity.this.categoriesFilter = categories;
			// Protection is bypassed because the group is already open. While a list is shown,
			// currentGroup is null, so the root group is shown and keeps the new filter.
			show(currentGroup, true);
		}
		
		@Override
		public List<CategoryEnum> getCategories() {
			return categoriesFilter;
		}
		
		@Override
		public Rect getSource() {
			// Measured from the button's view when the popup opens, then kept and saved with the
			// instance state.
			if(leftButtonRect == null) {
				// Measured only once per popup opening, since the click handlers clear the cached
				// rectangle.
				leftButtonRect = RectHelper.fromView(findViewById(R.id.left_button));
			}
			return leftButtonRect;
		}
	};
	
	public DevicesCategoriesFragmentController getCategorieController() {
		return categorieController;
	}

	private DevicesCommandController commandController = new DevicesCommandController() {
		@Override
		public Rect getSource() {
			if(rightButtonRect == null) {
				rightButtonRect = RectHelper.fromView(findViewById(R.id.right_text_button));
			}
			return rightButtonRect;
		}
	};
	
	public DevicesCommandController getCommandController() {
		return commandController;
	}
	
	private DevicesListFragmentController deviceListController = new DevicesListFragmentController() {
		@Override
		public void onDevicesListLoaded(List<DataObject> deviceList) {
			blockCategoriesButtonIfNeeded(deviceList);
		}
	};
	
	public DevicesListFragmentController getDeviceListController() {
		return deviceListController;
	}
}
