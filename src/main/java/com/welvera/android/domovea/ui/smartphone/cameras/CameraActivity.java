/*
 * Shows the camera list. onCreate sets the frame layout. On a first start only, onManagerReady
 * then fills its frameLayout with a DeviceListFragment over the items service's camera list. The
 * action bar gets the cameras title and the menu button.
 */
package com.welvera.android.domovea.ui.smartphone.cameras;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

/**
 * The list of the house's cameras, each with its snapshot; a camera opens its live view
 * (CameraDetailActivity).
 */
public class CameraActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_cameras_frameactivity);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// After recreation the fragment manager restores the list.
		if (savedInstanceState == null) {
			// The camera list is read through the manager's business service, which this class
			// only reaches here and not in onCreate.
			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			DeviceListFragment fragment = DeviceListFragment.newInstance(itemsService.getCameraList(), false, null);
			// The tag "cameraList" names the fragment inside the fragment manager. It goes into
			// R.id.frameLayout, which the layout set in onCreate provides.
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "cameraList").show(fragment).commit();
		}
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.cameras_key);
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return getGoToMenuImageButton();
	}
}
