/*
 * Tests the tablet dashboard in a large landscape configuration: the tile check it shares with
 * dashboard7, and the house status popup. The popup test finds the house status tile by its
 * current status text and taps the nearest clickable view around it. It waits for the fragment
 * tagged houseStatus and its list of all eight statuses, then picks a status other than the
 * current one and waits until standIn and the row's model agree.
 */
package com.welvera.android.domovea.ui.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.status.HouseStatusModel;
import com.welvera.android.domovea.ui.tablet.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dashboard and the house status popup on the tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class DashboardJobsTabletTest extends DashboardJobsSupport {

	@Test
	public void tabletDashboardShowsLiveStatusesAndSendsTheLightsCommand() throws Exception {
		connectLocal();
		tileDashboardFollowsAndCommandsTheHouse(launch(DashboardActivity.class, null));
	}

	@Test
	public void tabletHouseStatusPopupListsTheStatusesAndChangesOne() throws Exception {
		connectLocal();
		FragmentActivity screen = launch(DashboardActivity.class, null);
		// the house status tile shows the current status (no title on the tablet): tapping it opens the popup
		String current = houseStatusName(standIn.houseStatus());
		waitFor(() -> textView(screen.getWindow().getDecorView(), current) != null, 10000);
		tapText(screen.getWindow().getDecorView(), current);
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("houseStatus") != null, 5000);
		Fragment popup = screen.getSupportFragmentManager().findFragmentByTag("houseStatus");
		waitFor(() -> popup.getView() != null && ((ListView) popup.getView().findViewById(R.id.statusListView)).getAdapter() != null
				&& ((ListView) popup.getView().findViewById(R.id.statusListView)).getAdapter().getCount() == 8, 5000);

		ListView list = (ListView) popup.getView().findViewById(R.id.statusListView);
		// The target is Night ("4") unless that is already current, in which case it is Guest
		// ("5"), so the tap always changes the status.
		String target = "4".equals(standIn.houseStatus()) ? "5" : "4";
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (houseStatusName(target).equals(((HouseStatusModel) list.getAdapter().getItem(i)).label)) {
				position = i;
			}
		}
		assertTrue(position >= 0);
		// The adapter builds a row for the position, so performItemClick has a view whether or not
		// that row is laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		assertNotNull(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		waitFor(() -> target.equals(standIn.houseStatus()), 10000);
		HouseStatusModel chosen = (HouseStatusModel) list.getAdapter().getItem(position);
		// chosen is the model object taken from the adapter, and its isSelected flag must turn
		// true once the change comes back.
		waitFor(() -> chosen.isSelected, 10000);
	}
}
