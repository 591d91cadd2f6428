/*
 * Drives the phone's camera screens from the camera list through the live view, the PTZ controls
 * and the archive list, checking each step against what standIn records. openEntrance connects,
 * opens the list and follows the row tap to the detail screen, and openEntranceArchives builds on
 * it to reach the archive list, so each test starts from a fresh chain of activities. Screens load
 * their data after launch, so each check is a poll with a timeout in milliseconds, and the
 * assertions read both the views and standIn's camera and archive state.
 */
package com.welvera.android.domovea.ui.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.impl.MjpegInputStream;
import com.welvera.android.domovea.ui.smartphone.cameras.CameraActivity;
import com.welvera.android.domovea.ui.smartphone.cameras.CameraArchivesActivity;
import com.welvera.android.domovea.ui.smartphone.cameras.CameraArchivesDetailActivity;
import com.welvera.android.domovea.ui.smartphone.cameras.CameraArchivesFilterActivity;
import com.welvera.android.domovea.ui.smartphone.cameras.CameraDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cameras on the phone's screens, against the stand-in's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends CameraJobsSupport {

	/** The camera list, from which the entrance camera's live view is opened. */
	private CameraDetailActivity openEntrance() throws Exception {
		connectLocal();
		Activity list = launch(CameraActivity.class, null);
		// Rows appear after the list has loaded, so the entrance row is polled for up to 5 s, and
		// the garden row is then expected to be there with it.
		waitFor(() -> hasRow(list, cell(ENTRANCE)), 5000);
		assertTrue(hasRow(list, cell("Garden camera")));
		clickRow(list, cell(ENTRANCE));
		// follow picks up the detail activity that the row tap started; detailPage returns null
		// until the page for ENTRANCE exists, which is why it is polled.
		CameraDetailActivity detail = follow(CameraDetailActivity.class);
		waitFor(() -> detailPage(detail, ENTRANCE) != null, 5000);
		return detail;
	}

	/** The archive list of the entrance camera, reached from its live view's archive button. */
	private CameraArchivesActivity openEntranceArchives() throws Exception {
		View page = detailPage(openEntrance(), ENTRANCE);
		View archives = page.findViewById(R.id.gotoarchives_button);
		// The tap waits until the archive button is visible, so it lands on the screen as the user
		// would see it.
		waitFor(() -> archives.getVisibility() == View.VISIBLE, 5000);
		archives.performClick();
		CameraArchivesActivity list = follow(CameraArchivesActivity.class);
		// arc-entrance-1 being listed shows that the archives have loaded, and callers rely on
		// that before they look for other rows.
		waitFor(() -> hasArchive(list, "arc-entrance-1"), 5000);
		return list;
	}

	@Test
	public void cameraListOpensTheLiveView() throws Exception {
		View page = detailPage(openEntrance(), ENTRANCE);
		assertEquals(ENTRANCE, ((TextView) page.findViewById(R.id.camera_name)).getText().toString());
	}

	@Test
	public void liveViewShowsTheMjpegFrames() throws Exception {
		CameraView view = (CameraView) detailPage(openEntrance(), ENTRANCE).findViewById(R.id.camera_view);
		// The first frame has to be read and decoded from the stream, so getFrame stays null for a
		// while and is polled for up to 10 s.
		waitFor(() -> view.getFrame() != null, 10000);
		assertTrue(view.getInputStream() instanceof MjpegInputStream);
		assertEquals(320, view.getFrame().getWidth());
	}

	@Test
	public void ptzMoveAndPresetReachTheCamera() throws Exception {
		View page = detailPage(openEntrance(), ENTRANCE);
		// cameraView gives standIn's view state for the camera as an array; index 0 is read as the
		// pan, which one right move must raise by one, and index 3 is compared with 2 after the
		// Driveway preset is picked.
		int pan = cameraView(ENTRANCE_ID)[0];
		page.findViewById(R.id.ptz_right_button).performClick();
		waitFor(() -> cameraView(ENTRANCE_ID)[0] == pan + 1, 5000);

		View driveway = null;
		// A preset row is found by its name text, and the row is that text view's parent; the loop
		// keeps the last match, and if no row reads Driveway then driveway stays null and the
		// click throws a NullPointerException.
		for (TextView name : views(page.findViewById(R.id.preset_list), TextView.class)) {
			if ("Driveway".equals(name.getText().toString())) {
				driveway = (View) name.getParent();
			}
		}
		driveway.performClick();
		waitFor(() -> cameraView(ENTRANCE_ID)[3] == 2, 5000);
	}

	@Test
	public void archivesListAndFilterByDate() throws Exception {
		CameraArchivesActivity all = openEntranceArchives();
		assertTrue(hasArchive(all, "arc-entrance-3"));

		// The filter screen is launched directly, with the entrance camera in its intent; each
		// filter tap starts a new archive list activity, which follow then picks up.
		Activity filter = launch(CameraArchivesFilterActivity.class, withCamera(CameraArchivesFilterActivity.class, camera(ENTRANCE)));
		filter.findViewById(R.id.filter_today_button).performClick();
		CameraArchivesActivity today = follow(CameraArchivesActivity.class);
		waitFor(() -> hasArchive(today, "arc-entrance-1"), 5000);
		// taken 25 hours ago
		assertFalse(hasArchive(today, "arc-entrance-3"));

		// The same filter screen is used again, and the week range reaches back far enough to list
		// arc-entrance-3.
		filter.findViewById(R.id.filter_week_button).performClick();
		CameraArchivesActivity week = follow(CameraArchivesActivity.class);
		waitFor(() -> hasArchive(week, "arc-entrance-3"), 5000);
	}

	@Test
	public void archiveImageShows() throws Exception {
		CameraArchivesActivity list = openEntranceArchives();
		clickArchive(list, "arc-entrance-3");
		CameraArchivesDetailActivity detail = follow(CameraArchivesDetailActivity.class);
		// Pager images carry their Archive as the tag; the poll ends only when arc-entrance-3's
		// image has a drawable, so an image that is found but still loading keeps it polling, and
		// an absent image returns false.
		waitFor(() -> {
			for (ImageView image : views(detail.findViewById(R.id.archive_pager), ImageView.class)) {
				if (image.getTag() instanceof Archive && "arc-entrance-3".equals(((Archive) image.getTag()).archiveId)) {
					return image.getDrawable() != null;
				}
			}
			return false;
		}, 10000);
		// the oldest archive, last of the list (positions count from 1)
		String position = ((TextView) detail.findViewById(R.id.archive_position)).getText().toString();
		// The position text starts with the archive count taken from standIn; with 3 archives it
		// must start with "3 / ".
		assertTrue(position, position.startsWith(standIn.archiveIds(ENTRANCE_ID).size() + " / "));
	}

	@Test
	public void removingAnArchiveRemovesItFromTheList() throws Exception {
		CameraArchivesActivity list = openEntranceArchives();
		assertTrue(standIn.archiveIds(ENTRANCE_ID).contains("arc-entrance-2"));
		// Edit mode is switched on before the row tap, so that the tap marks the archive that the
		// delete button then removes.
		list.findViewById(R.id.edit_button).performClick();
		clickArchive(list, "arc-entrance-2");
		list.findViewById(R.id.delete_button).performClick();
		waitFor(() -> !hasArchive(list, "arc-entrance-2"), 5000);
		// The removal has to reach standIn as well as the list, while the other archives stay
		// listed.
		assertFalse(standIn.archiveIds(ENTRANCE_ID).contains("arc-entrance-2"));
		assertTrue(hasArchive(list, "arc-entrance-1"));
	}
}
