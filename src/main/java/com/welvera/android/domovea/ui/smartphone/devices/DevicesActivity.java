/*
 * Shows either a device list or a single device's detail, chosen from the launching Intent's
 * extras. A "DataObject" extra wins: a group opens a DeviceListFragment of its members, and any
 * other object opens a DeviceDetailFragment whose close action calls onBackPressed. Without it, a
 * "DataObjectList" extra opens a list titled from the "title" extra. A category filter chosen in
 * another activity arrives in onActivityResult and is held until onResume. onResume then swaps the
 * group's list fragment for a filtered one.
 */
package com.welvera.android.domovea.ui.smartphone.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity extends DomoveaSmartphoneActionBarActivity {

	/**
	 * Request code that onActivityResult checks, so whoever starts the filter screen must use it.
	 */
	public static final int FILTER_CATEGORIES_REQUEST = 0;

	/**
	 * Holds the filter result between onActivityResult and onResume; resultToHandle tells onResume
	 * that a result is waiting.
	 */
	private Intent result;
	private boolean resultToHandle = false;

	private DataObject dataObject;

	private List<DataObject> dataObjectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();

		// Both keys are read, but a non-null dataObject takes precedence over the list.
		if (b != null && (b.containsKey("DataObject") || b.containsKey("DataObjectList"))) {
			dataObject = b.getParcelable("DataObject");
			dataObjectList = b.getParcelableArrayList("DataObjectList");
			if (dataObject != null) {
				setTitle(dataObject.objectName);
				if (dataObject.dataObjectType == DataObject.TYPE_GROUP) {
					setContentView(R.layout.smartphone_devices_devicelistactivity);
					// On recreation the fragment manager restores the earlier fragment, so adding
					// another one would stack a duplicate.
					if (savedInstanceState == null) {
						DeviceListFragment fragment = DeviceListFragment.newInstance((Group) dataObject, null, true, DeviceOrderType.DEVICE);
						getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "deviceList").show(fragment).commit();
					}
				} else {
					setContentView(R.layout.smartphone_devices_devicedetailactivity);
					if (savedInstanceState == null) {
						DeviceDetailFragment fragment = DeviceDetailFragment.newInstance(dataObject);
						getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "deviceDetail").show(fragment).commit();
						fragment.setCloseDetailRunnable( new Runnable() {
							@Override
							public void run() {
								onBackPressed();
							}
						});
					}
				}
			} else if (dataObjectList != null) {
				setTitle(b.getString("title"));
				setContentView(R.layout.smartphone_devices_devicelistactivity);
				if (savedInstanceState == null) {
					// "CommandGroup" is optional; when it is absent, the cast of null passes null
					// to newInstance.
					DeviceListFragment fragment = DeviceListFragment.newInstance(dataObjectList, true, (Group) b.getParcelable("CommandGroup"));
					getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "deviceList").show(fragment).commit();
				}
			} else {
				throw new IllegalStateException("Case not implemented");
			}
		} else {
			throw new IllegalStateException("DevicesActivity need an Intent with a DataObject or an DataObjectList");
		}

	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		// Group and list screens show the go-to-menu button, while the detail screen keeps the
		// parent's default.
		if ((dataObject != null && dataObject.dataObjectType == DataObject.TYPE_GROUP) || dataObjectList != null)
			return getGoToMenuImageButton();
		else
			return super.getActionBarRightButton();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only stores the result here; the fragment swap happens in onResume.
		if (resultCode == Activity.RESULT_OK && requestCode == FILTER_CATEGORIES_REQUEST) {
			this.resultToHandle = true;
			this.result = data;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.resultToHandle) {
			ArrayList<Integer> categorieIntList = result.getIntegerArrayListExtra("categoriesFilter");

			// Only group screens are refiltered; on a detail screen the result is consumed and
			// dropped.
			if (dataObject.dataObjectType == DataObject.TYPE_GROUP) {
				setContentView(R.layout.smartphone_devices_devicelistactivity);
				// An empty list, for example when only ALL was picked in
				// DevicesCategoriesActivity, becomes null, the same value onCreate passes for "no
				// filter".
				if (categorieIntList.isEmpty())
					categorieIntList = null;
				DeviceListFragment newFragment = DeviceListFragment.newInstance((Group) dataObject, categorieIntList, true, DeviceOrderType.DEVICE);

				// replace removes the list fragment currently in frameLayout, so only the filtered
				// list is shown.
				getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, newFragment).commit();
			}
			resultToHandle = false;
		}
	}


    public boolean isRelatedTo(DataObject dataObject) {
        // Reads the launching Intent rather than the field, and returns false when the activity
        // was opened with only a list.
        DataObject currentDataObject = getIntent().getExtras().getParcelable("DataObject");
        return currentDataObject != null ? currentDataObject.equals(dataObject) : false;
    }
}
