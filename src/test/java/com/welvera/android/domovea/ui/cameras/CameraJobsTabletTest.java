/*
 * Exercises the tablet camera screens under a large landscape configuration: the camera grid, the
 * full-screen live view with its PTZ controls and presets, and the archive list, detail and
 * deletion. Effects are checked both in the app's views and in the camera state standIn records.
 * The helpers chain: openGrid connects locally and waits for both camera cells, and openEntrance
 * and openEntranceArchives start from that grid and follow the activity a cell button starts. One
 * test instead logs in through the portal, where the archive list covers a date period that the
 * date bar widens.
 */
package com.welvera.android.domovea.ui.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.impl.MjpegInputStream;
import com.welvera.android.domovea.ui.tablet.cameras.CameraActivity;
import com.welvera.android.domovea.ui.tablet.cameras.CameraArchivesActivity;
import com.welvera.android.domovea.ui.tablet.cameras.CameraArchivesDetailActivity;
import com.welvera.android.domovea.ui.tablet.cameras.CameraBasicControlView;
import com.welvera.android.domovea.ui.tablet.cameras.CameraDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Cameras on the tablet's screens, against the stand-in's cameras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class CameraJobsTabletTest extends CameraJobsSupport {

	/** The camera grid's cell of the camera, once it shows. */
	private static CameraBasicControlView cellOf(Activity grid, String name) {
		// Searches the whole window's view tree, so a cell anywhere in the grid is found. It
		// returns null until a cell with that name is laid out, which the callers' waits rely on.
		for (CameraBasicControlView cell : views(grid.getWindow().getDecorView(), CameraBasicControlView.class)) {
			if (name.equals(((TextView) cell.findViewById(R.id.camera_name)).getText().toString())) {
				return cell;
			}
		}
		return null;
	}

	private Activity openGrid() throws Exception {
		connectLocal();
		Activity grid = launch(CameraActivity.class, null);
		// Both cameras' cells must be present, within 5000 ms, before any test uses the grid.
		waitFor(() -> cellOf(grid, ENTRANCE) != null && cellOf(grid, "Garden camera") != null, 5000);
		return grid;
	}

	/** The grid, from which the entrance camera's full-screen live view is opened. */
	private CameraDetailActivity openEntrance() throws Exception {
		cellOf(openGrid(), ENTRANCE).findViewById(R.id.gotofullscreen_button).performClick();
		CameraDetailActivity detail = follow(CameraDetailActivity.class);
		// The detail screen's fragments load after it starts, so the caller gets the screen only
		// once the entrance camera's page has a view.
		waitFor(() -> detailPage(detail, ENTRANCE) != null, 5000);
		return detail;
	}

	/** The archive list of the entrance camera, reached from its grid cell's archive button. */
	private CameraArchivesActivity openEntranceArchives() throws Exception {
		View archives = cellOf(openGrid(), ENTRANCE).findViewById(R.id.gotoarchives_button);
		// The button is clicked only once it is visible, which may take up to 5000 ms.
		waitFor(() -> archives.getVisibility() == View.VISIBLE, 5000);
		archives.performClick();
		CameraArchivesActivity list = follow(CameraArchivesActivity.class);
		// arc-entrance-1 being listed marks the list as loaded.
		waitFor(() -> hasArchive(list, "arc-entrance-1"), 5000);
		return list;
	}

	@Test
	public void cameraGridPlaysEveryCamera() throws Exception {
		Activity grid = openGrid();
		// Each cell's camera view must receive a frame within 10000 ms, so the grid is shown
		// playing both cameras, not just one.
		waitFor(() -> cellOf(grid, ENTRANCE).getCameraView().getFrame() != null
				&& cellOf(grid, "Garden camera").getCameraView().getFrame() != null, 10000);
	}

	@Test
	public void liveViewShowsTheMjpegFrames() throws Exception {
		CameraView view = (CameraView) detailPage(openEntrance(), ENTRANCE).findViewById(R.id.camera_view);
		waitFor(() -> view.getFrame() != null, 10000);
		assertTrue(view.getInputStream() instanceof MjpegInputStream);
		// The first decoded frame is expected to be 320 pixels wide.
		assertEquals(320, view.getFrame().getWidth());
	}

	@Test
	public void ptzMoveAndPresetReachTheCamera() throws Exception {
		View page = detailPage(openEntrance(), ENTRANCE);
		// Index 0 of cameraView is pan; one tap on the right button must raise it by exactly 1,
		// for example from 4 to 5.
		int pan = cameraView(ENTRANCE_ID)[0];
		page.findViewById(R.id.ptz_right_button).performClick();
		waitFor(() -> cameraView(ENTRANCE_ID)[0] == pan + 1, 5000);

		View driveway = null;
		for (TextView name : views(page.findViewById(R.id.preset_list), TextView.class)) {
			if ("Driveway".equals(name.getText().toString())) {
				// The tappable preset row is the name TextView's parent; if several rows are named
				// Driveway, the last one is kept.
				driveway = (View) name.getParent();
			}
		}
		driveway.performClick();
		// Index 3 is the preset, which must become 2 after Driveway is tapped.
		waitFor(() -> cameraView(ENTRANCE_ID)[3] == 2, 5000);
	}

	@Test
	public void archivesList() throws Exception {
		CameraArchivesActivity all = openEntranceArchives();
		// The list holds arc-entrance-3 as well but nothing from the garden camera, so it is
		// limited to one camera.
		assertTrue(hasArchive(all, "arc-entrance-3"));
		assertFalse(hasArchive(all, "arc-garden-1"));
	}

	private Server remoteHouse() {
		// Looks the house up by HOUSE_GUID among the portal's remote houses and returns null until
		// the login has listed it, which the wait below polls for.
		for (Server house : manager.getBusinessService(ServerService.class).getRemoteHouses()) {
			if (HOUSE_GUID.equals(house.serverGUID)) {
				return house;
			}
		}
		return null;
	}

	/** Over the portal the list is of a period, which the date bar changes. */
	@Test
	public void archivesFilterByDateOverThePortal() throws Exception {
		Activity connection = launch(com.welvera.android.domovea.ui.tablet.connection.ConnectionActivity.class, null);
		((EditText) connection.findViewById(R.id.remote_login_edit_text)).setText(PORTAL_LOGIN);
		((EditText) connection.findViewById(R.id.remote_password_edit_text)).setText(PORTAL_PASSWORD);
		connection.findViewById(R.id.remote_connect_button).performClick();
		// Either outcome ends the wait: the login opened the house itself, or it only listed it.
		waitFor(() -> ServicesContext.getInstance().currentHouse != null || remoteHouse() != null, 20000);
		// opened as connectLocal opens the local one, unless the login did
		if (ServicesContext.getInstance().currentHouse == null) {
			manager.getBusinessService(ConnectionService.class).openConnection(remoteHouse(), PORTAL_PASSWORD);
		}
		assertNotNull(ServicesContext.getInstance().currentHouse);

		Activity grid = launch(CameraActivity.class, null);
		waitFor(() -> cellOf(grid, ENTRANCE) != null, 5000);
		View archives = cellOf(grid, ENTRANCE).findViewById(R.id.gotoarchives_button);
		waitFor(() -> archives.getVisibility() == View.VISIBLE, 5000);
		archives.performClick();
		CameraArchivesActivity list = follow(CameraArchivesActivity.class);
		// the last day: not the archive of 25 hours ago
		waitFor(() -> hasArchive(list, "arc-entrance-1"), 10000);
		assertFalse(hasArchive(list, "arc-entrance-3"));

		list.findViewById(R.id.from_date_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.add rolls the month and year as needed, so two days before March 1 lands in
		// late February. Calendar.MONTH is zero-based, as updateDate expects.
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
		picker.updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
		// Confirming the picker applies the new start date, widening the period so the archive
		// older than a day appears while arc-entrance-1 stays.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> hasArchive(list, "arc-entrance-3"), 10000);
		assertTrue(hasArchive(list, "arc-entrance-1"));
	}

	@Test
	public void archiveImageShows() throws Exception {
		CameraArchivesActivity list = openEntranceArchives();
		clickArchive(list, "arc-entrance-3");
		CameraArchivesDetailActivity detail = follow(CameraArchivesDetailActivity.class);
		waitFor(() -> {
			// Pager pages are matched by the Archive in each image's tag, and the wait ends once
			// that archive's image has a drawable, up to 10000 ms.
			for (ImageView image : views(detail.findViewById(R.id.archive_pager), ImageView.class)) {
				if (image.getTag() instanceof Archive && "arc-entrance-3".equals(((Archive) image.getTag()).archiveId)) {
					return image.getDrawable() != null;
				}
			}
			return false;
		}, 10000);
		// the oldest archive, last of the list (positions count from 1)
		String position = ((TextView) detail.findViewById(R.id.archive_position)).getText().toString();
		// With N archives on the camera in standIn, the text must start with N followed by a
		// slash, for example "3 / " for three.
		assertTrue(position, position.startsWith(standIn.archiveIds(ENTRANCE_ID).size() + " / "));
	}

	@Test
	public void removingAnArchiveRemovesItFromTheList() throws Exception {
		CameraArchivesActivity list = openEntranceArchives();
		assertTrue(standIn.archiveIds(ENTRANCE_ID).contains("arc-entrance-2"));
		// In edit mode the tap on arc-entrance-2 is a selection, which the delete button then acts
		// on.
		list.findViewById(R.id.edit_button).performClick();
		clickArchive(list, "arc-entrance-2");
		list.findViewById(R.id.delete_button).performClick();
		waitFor(() -> !hasArchive(list, "arc-entrance-2"), 5000);
		// The deletion must reach standIn too, and it must leave the other archives listed.
		assertFalse(standIn.archiveIds(ENTRANCE_ID).contains("arc-entrance-2"));
		assertTrue(hasArchive(list, "arc-entrance-1"));
	}
}
