package com.welvera.android.domovea.ui.hvac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs J14–J17 on the phone: HVAC, alarm, sensors and measures, weather comfort, each commanded
 * from its cell or detail in the group's device list.
 */
@RunWith(RobolectricTestRunner.class)
public class HvacJobsTest extends JobTestSupport {

	/** Connects, then opens the device list of a group of the house as the group list does. */
	private Activity openGroup(String groupId) throws Exception {
		connectLocal();
		DataObject group = manager.getBusinessService(ItemsService.class).getDataObjectByUrn(groupId, 1);
		assertNotNull(groupId, group);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicesActivity.class);
		intent.putExtra("DataObject", (android.os.Parcelable) group);
		return launch(DevicesActivity.class, intent);
	}

	static View row(Activity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static View tapRow(Activity screen, String text) {
		waitFor(() -> row(screen, text) != null, 5000);
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		View row = row(screen, text);
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		waitFor(() -> true, 0);
		return row(screen, text);
	}

	/** Every view of the tree with the id, in order. */
	static List<View> all(View root, int id) {
		List<View> found = new ArrayList<View>();
		collectAll(root, id, found);
		return found;
	}

	private static void collectAll(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectAll(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	static void dump(String tag, View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 ? safeName(v) : "";
		String text = v instanceof android.widget.TextView ? "'" + ((android.widget.TextView) v).getText() + "'" : "";
		if (!id.isEmpty() || !text.isEmpty() || v.isClickable())
			System.out.println(tag + indent + v.getClass().getSimpleName() + " " + id + " " + text + (v.isClickable() ? " CLICK" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(tag, ((ViewGroup) v).getChildAt(i), indent + " ");
	}
	static String safeName(View v) {
		try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
	}

	private void exploreDevice(String group, String name) throws Exception {
		Activity screen = openGroup(group);
		View cell = tapRow(screen, name);
		dump("CELL[" + name + "] ", cell, "");
		cell.findViewById(R.id.arrow_image).performClick();
		Activity detail = followStartedActivity();
		if (detail != null) dump("DETAIL[" + name + "] ", detail.getWindow().getDecorView(), "");
	}

	@Test public void e1() throws Exception { exploreDevice("grp-technical", "Hot water"); }
	@Test public void e2() throws Exception { exploreDevice("grp-bathroom", "Ventilation"); }
	@Test public void e3() throws Exception { exploreDevice("grp-garage", "Garage alarm"); }
	@Test public void e4() throws Exception { exploreDevice("grp-ground", "Ground floor zone"); }
	@Test public void e5() throws Exception { exploreDevice("grp-house", "House alarm"); }
	@Test public void e6() throws Exception { exploreDevice("grp-house", "Sun protection"); }
	@Test public void e7() throws Exception { exploreDevice("grp-living", "Living room temperature"); }
	@Test public void e8() throws Exception { exploreDevice("grp-kids", "Kids room climate"); }
}
