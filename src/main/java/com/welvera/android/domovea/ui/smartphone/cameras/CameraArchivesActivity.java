package com.welvera.android.domovea.ui.smartphone.cameras;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.ui.common.cameras.CameraArchivesFragment;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.Calendar;

/**
 * The archives of the camera given as "Camera", between "BeginDate" and "EndDate" (milliseconds)
 * when given (see CameraArchivesFilterActivity), all of them otherwise when the server allows it,
 * else those of a period chosen in the screen's date bar.
 */
public class CameraArchivesActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null || !extras.containsKey("Camera")) {
			throw new IllegalStateException("CameraArchivesActivity needs an Intent with a Camera");
		}
		setContentView(R.layout.smartphone_cameras_frameactivity);
		if (savedInstanceState == null) {
			Camera camera = extras.getParcelable("Camera");
			Calendar beginDate = null;
			Calendar endDate = null;
			if (extras.containsKey("BeginDate") && extras.containsKey("EndDate")) {
				beginDate = Calendar.getInstance();
				beginDate.setTimeInMillis(extras.getLong("BeginDate"));
				endDate = Calendar.getInstance();
				endDate.setTimeInMillis(extras.getLong("EndDate"));
			}
			// Without dates (opened from a device cell) the period is chosen in the screen itself.
			CameraArchivesFragment fragment = CameraArchivesFragment.newInstance(camera, CameraArchivesDetailActivity.class, beginDate == null,
					beginDate, endDate);
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "cameraArchives").show(fragment).commit();
		}
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.archive_title_key);
	}
}
