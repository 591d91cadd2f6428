/*
 * Tests the phone dashboard list, the menu search and the status screen in a tall configuration,
 * which lets more dashboard rows be laid out at once. row looks only through the list's laid-out
 * children, so it returns null for rows that are not on screen, and the tests poll it until the
 * house status and lights rows show the expected text. The dashboard test also changes the status
 * on the server side, opens the lights row, taps its turn-off command, and waits until both living
 * room lights report PowerState false.
 */
package com.welvera.android.domovea.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.status.HouseStatusModel;
import com.welvera.android.domovea.ui.smartphone.dashboard.DashboardActivity;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.ui.smartphone.status.StatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dashboard, the menu's search and the house status on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DashboardJobsTest extends DashboardJobsSupport {

	/** The row of the dashboard list that shows the text, as laid out on screen. */
	private static View row(Activity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.dashboard_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// textView searches the whole tree of the row and matches only visible views whose
			// text is exactly the one given.
			if (textView(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void phoneDashboardShowsLiveStatusesAndSendsTheLightsCommand() throws Exception {
		connectLocal();
		Activity screen = launch(DashboardActivity.class, null);
		String house = screen.getString(R.string.dashboard_uppercase_homestatus_key);
		String lights = screen.getString(R.string.group_lights_title_key);
		waitFor(() -> row(screen, house) != null && row(screen, lights) != null, 10000);
		waitFor(() -> textView(row(screen, house), houseStatusName(standIn.houseStatus())) != null, 10000);
		waitFor(() -> textView(row(screen, lights), screen.getString(R.string.group_lights_indication_on_key)) != null, 10000);

		// The other status is Long absence ("2") unless that one is current, in which case it is
		// Do not disturb ("6"), so the change always shows.
		String other = "2".equals(standIn.houseStatus()) ? "6" : "2";
		standIn.setStatus(HOUSE_GUID, "Status", other);
		waitFor(() -> textView(row(screen, house), houseStatusName(other)) != null, 10000);

		ListView list = (ListView) screen.findViewById(R.id.dashboard_list);
		View lightsRow = row(screen, lights);
		// The adapter position is the first visible position plus the child index; with the first
		// visible position at 4, the third laid-out child (index 2) is position 6.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(lightsRow);
		list.performItemClick(lightsRow, position, list.getAdapter().getItemId(position));
		waitFor(() -> true, 0);
		tapCommand(row(screen, lights), screen.getString(R.string.label_binaryLight_action_turnOff));
		waitFor(() -> "false".equals(standIn.statusValue("light-living-ceiling", "PowerState"))
				&& "false".equals(standIn.statusValue("light-living-dimmer", "PowerState")), 10000);
		waitFor(() -> textView(row(screen, lights), screen.getString(R.string.group_lights_indication_off_key)) != null, 10000);
	}

	@Test
	public void menuSearchFindsADeviceByPartOfItsNameAndOpensIt() throws Exception {
		Activity menu = openMenu();
		AutoCompleteTextView search = (AutoCompleteTextView) menu.findViewById(R.id.menu_search_text);
		search.requestFocus();
		// "light" is part of several device names, and the suggestions arrive after the text
		// changes, so the adapter's count is polled.
		search.setText("light");
		waitFor(() -> search.getAdapter().getCount() > 0, 10000);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < search.getAdapter().getCount(); i++) {
			// The names are gathered so that a failed assertion prints the whole list of results.
			names.add(((DataObject) search.getAdapter().getItem(i)).objectName);
		}
		// only the default group (Living room and below) is searched
		assertTrue(names.toString(), names.contains("Ceiling light"));
		assertFalse(names.toString(), names.contains("Porch light") || names.contains("Garden lights"));

		int position = names.indexOf("Ceiling light");
		// The item click listener is called directly, with a null parent and view, at the position
		// of Ceiling light.
		search.getOnItemClickListener().onItemClick(null, null, position, search.getAdapter().getItemId(position));
		Activity device = followStartedActivity();
		assertEquals(DevicesActivity.class, device.getClass());
		waitFor(() -> shows(device, "Ceiling light"), 5000);
	}

	@Test
	public void phoneStatusScreenListsTheHouseStatusesAndChangesOne() throws Exception {
		connectLocal();
		Activity screen = launch(StatusActivity.class, null);
		for (String name : new String[] { "At home", "Long absence", "Night", "Manual" }) {
			assertTrue(name, hasRow(screen, item -> item instanceof HouseStatusModel && name.equals(((HouseStatusModel) item).label)));
		}
		// The target is Guest when Night ("4") is current and Night otherwise, so the tap always
		// picks a different status; the expected code is "4" for Night and "5" for Guest.
		String target = "4".equals(standIn.houseStatus()) ? "Guest" : "Night";
		clickRow(screen, item -> item instanceof HouseStatusModel && target.equals(((HouseStatusModel) item).label));
		waitFor(() -> ("Night".equals(target) ? "4" : "5").equals(standIn.houseStatus()), 10000);
		// Choosing a status must also close the status screen.
		assertTrue(screen.isFinishing());
	}
}
