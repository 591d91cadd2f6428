package com.welvera.android.domovea.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;


import org.robolectric.RuntimeEnvironment;


/** What the dashboard job tests share: reaching the phone menu and tapping a view by its text. */
abstract class DashboardJobsSupport extends JobTestSupport {

	/** Connects to the stand-in from the phone connection screen, as the user does, and opens the menu. */
	Activity openMenu() throws Exception {
		Server server = localServer();
		manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(false);
		Activity screen = launch(ConnectionActivity.class, null);
		clickRow(screen, item -> item instanceof Server && server.id.equals(((Server) item).id));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		Activity menu = followStartedActivity();
		assertEquals(MenuActivity.class, menu.getClass());
		return menu;
	}

	/** The name the stand-in gives a house status code "0".."7". */
	static String houseStatusName(String code) {
		return new String[] { "At home", "Short absence", "Long absence", "Surveillance", "Night", "Guest", "Do not disturb",
				"Manual" }[Integer.parseInt(code)];
	}

	/** The visible text view whose text is exactly the given one, null when none. */
	static TextView textView(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps a command button by its label: the slot holding the label when the slot takes the tap,
	 * else the slot's button.
	 */
	static void tapCommand(View root, String label) {
		TextView text = textView(root, label);
		assertNotNull("no command " + label, text);
		ViewGroup slot = (ViewGroup) text.getParent();
		if (slot.hasOnClickListeners()) {
			slot.performClick();
			return;
		}
		for (int i = 0; i < slot.getChildCount(); i++) {
			if (slot.getChildAt(i) instanceof ImageButton && slot.getChildAt(i).hasOnClickListeners()) {
				slot.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("command " + label + " takes no tap");
	}

	/** Taps the nearest view around the text that takes a tap (a dashboard tile by its title). */
	static void tapText(View root, String text) {
		View view = textView(root, text);
		assertNotNull("no text " + text, view);
		while (!view.hasOnClickListeners()) {
			assertNotNull("nothing around " + text + " takes a tap", view.getParent() instanceof View ? view.getParent() : null);
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/**
	 * A tile dashboard (dashboard7, tablet): the house status and lights tiles show the
	 * stand-in's statuses, follow a change made on the server, and the lights tile's command
	 * reaches the server.
	 */
	void tileDashboardFollowsAndCommandsTheHouse(Activity screen) {
		View root = screen.getWindow().getDecorView();
		String lightsOn = screen.getString(R.string.group_lights_indication_on_key);
		waitFor(() -> shows(screen, houseStatusName(standIn.houseStatus())) && shows(screen, lightsOn), 10000);

		String other = "2".equals(standIn.houseStatus()) ? "6" : "2";
		standIn.setStatus(HOUSE_GUID, "Status", other);
		waitFor(() -> shows(screen, houseStatusName(other)), 10000);

		tapCommand(root, screen.getString(R.string.label_binaryLight_action_turnOff));
		waitFor(() -> "false".equals(standIn.statusValue("light-living-ceiling", "PowerState"))
				&& "false".equals(standIn.statusValue("light-living-dimmer", "PowerState")), 10000);
		waitFor(() -> shows(screen, screen.getString(R.string.group_lights_indication_off_key)), 10000);
	}
}
