package com.welvera.android.domovea.ui.cameras;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.cameras.CameraDetailFragment;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone and tablet camera job tests share: finding views, the stand-in camera's view.
 */
abstract class CameraJobsSupport extends JobTestSupport {

	static final String ENTRANCE = "Entrance camera";
	static final String ENTRANCE_ID = "cam-entrance";

	/** Pan, tilt, zoom and preset of a stand-in camera. */
	static int[] cameraView(String cameraId) {
		return standIn.cameraView(cameraId);
	}

	/** The camera of the connected house that has the name, as the app holds it. */
	Camera camera(String name) {
		for (DataObject camera : manager.getBusinessService(ItemsService.class).getCameraList()) {
			if (name.equals(camera.objectName)) {
				return (Camera) camera;
			}
		}
		throw new AssertionError("no camera " + name);
	}

	/** A row of a device list (its cell builder) whose cell shows the name. */
	static java.util.function.Predicate<Object> cell(String name) {
		return item -> {
			if (!(item instanceof ModelViewBuilder)) {
				return false;
			}
			View cell = ((ModelViewBuilder) item).prepareCellView(
					android.view.LayoutInflater.from(org.robolectric.RuntimeEnvironment.getApplication()), null, false, false);
			View text = cell.findViewById(com.welvera.android.domovea.R.id.device_name);
			return text instanceof android.widget.TextView && name.equals(((android.widget.TextView) text).getText().toString());
		};
	}

	/** The live-view page of the camera in a detail screen. */
	static View detailPage(Activity screen, String name) {
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CameraDetailFragment && name.equals(((CameraDetailFragment) fragment).getCamera().objectName)
					&& fragment.getView() != null) {
				return fragment.getView();
			}
		}
		return null;
	}

	/** Every view of the class in the tree, in order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collectViews(root, type, found);
		return found;
	}

	private static <T extends View> void collectViews(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectViews(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	static boolean hasArchive(Activity screen, String archiveId) {
		return hasRow(screen, item -> item instanceof Archive && archiveId.equals(((Archive) item).archiveId));
	}

	static void clickArchive(Activity screen, String archiveId) {
		clickRow(screen, item -> item instanceof Archive && archiveId.equals(((Archive) item).archiveId));
	}

	/** The activity the app started last, of the expected class. */
	<T extends Activity> T follow(Class<T> expected) throws ClassNotFoundException {
		Activity next = followStartedActivity();
		assertNotNull("no activity started", next);
		org.junit.Assert.assertEquals(expected, next.getClass());
		return expected.cast(next);
	}

	static Intent withCamera(Class<?> screen, Camera camera) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("Camera", camera);
		return intent;
	}
}
