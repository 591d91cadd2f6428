package com.welvera.android.domovea.ui.tablet.cameras;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.ui.common.cameras.CameraArchivesFragment;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

/**
 * The archives of the camera given as "Camera": all of them when the server gives the full list,
 * otherwise those of a period chosen in the screen's date bar.
 */
public class CameraArchivesActivity extends MenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null || !extras.containsKey("Camera")) {
			throw new IllegalStateException("CameraArchivesActivity needs an Intent with a Camera");
		}
		if (savedInstanceState == null) {
			Camera camera = extras.getParcelable("Camera");
			CameraArchivesFragment fragment = CameraArchivesFragment.newInstance(camera, CameraArchivesDetailActivity.class, true, null, null);
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "cameraArchives").show(fragment).commit();
		}
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.tablet_cameras_frameactivity;
	}

	@Override
	protected void selectMenuItem() {
		menuBar.setCameraSelected();
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.archive_title_key);
	}
}
