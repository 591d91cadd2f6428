/*
 * Shows one CameraArchivesDetailFragment in the frame layout. It is built from the intent extras
 * on a first start only; after recreation, the fragment manager's restored fragment is kept.
 */
package com.welvera.android.domovea.ui.smartphone.cameras;

import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.ui.common.cameras.CameraArchivesDetailFragment;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.List;

/**
 * One archive in full, with its neighbours a swipe away: extras "Camera", "ArchiveList" and
 * "Position" (counted from 1).
 */
public class CameraArchivesDetailActivity extends DomoveaSmartphoneActionBarActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Only ArchiveList is required here. A missing Camera extra gives a null camera to the
		// fragment.
		if (extras == null || !extras.containsKey("ArchiveList")) {
			throw new IllegalStateException("CameraArchivesDetailActivity needs an Intent with an ArchiveList");
		}
		setContentView(R.layout.smartphone_cameras_frameactivity);
		if (savedInstanceState == null) {
			Camera camera = extras.getParcelable("Camera");
			// This unchecked cast is why onCreate suppresses the warning. The extra must hold a
			// serializable List of Archive.
			List<Archive> archiveList = (List<Archive>) extras.getSerializable("ArchiveList");
			// A missing Position gives 1, which is the first archive, since positions count from
			// 1.
			CameraArchivesDetailFragment fragment = CameraArchivesDetailFragment.newInstance(camera, archiveList, extras.getInt("Position", 1));
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "archiveDetail").show(fragment).commit();
		}
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.archive_title_key);
	}
}
