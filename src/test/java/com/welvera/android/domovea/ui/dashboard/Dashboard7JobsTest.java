/*
 * Checks that on a portrait screen with a smallest width of 480dp, the menu's dashboard button
 * opens the dashboard7 activity. It then runs the shared tile check: the statuses are shown, a
 * change made on the server is followed, and the lights-off command reaches standIn.
 */
package com.welvera.android.domovea.ui.dashboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.smartphone.dashboard7.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dashboard on a large phone (R.bool.tabletDevicesActivated): the menu opens the dashboard7 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw480dp-w480dp-h800dp-port-mdpi")
public class Dashboard7JobsTest extends DashboardJobsSupport {

	@Test
	public void dashboard7ShowsLiveStatusesAndSendsTheLightsCommand() throws Exception {
		Activity menu = openMenu();
		menu.findViewById(R.id.menu_dashboard_button).performClick();
		Activity screen = followStartedActivity();
		assertEquals(DashboardActivity.class, screen.getClass());
		tileDashboardFollowsAndCommandsTheHouse(screen);
	}
}
