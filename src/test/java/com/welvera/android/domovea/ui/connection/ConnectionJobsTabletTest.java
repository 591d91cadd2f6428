/*
 * Runs the connection flows on the tablet screens, chosen by a large landscape configuration
 * qualifier, and checks that each one ends in the tablet version of the next screen. Local
 * discovery and portal login are judged by what the services save, and connecting is judged by the
 * current house in ServicesContext and by the activity started after it. Rows are matched by the
 * item behind them: a ServerInfo for a discovered house and a Server for a saved one.
 */
package com.welvera.android.domovea.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.widget.EditText;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.network.ServerInfo;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.splashscreen.SplashscreenActivity;
import com.welvera.android.domovea.ui.tablet.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Start, adding houses, connecting and auto-connect on the tablet's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class ConnectionJobsTabletTest extends JobTestSupport {

	private boolean localServerSaved() {
		for (Server server : manager.getBusinessService(ServerService.class).getServerList()) {
			if ("127.0.0.1".equals(server.hostName)) {
				return true;
			}
		}
		return false;
	}

	private static boolean findRow(Activity screen, String name) {
		return hasRow(screen, item -> item instanceof ServerInfo && name.equals(((ServerInfo) item).getDisplayName()));
	}

	@Test
	public void tabletStartLeadsToTheTabletConnectionScreen() throws Exception {
		launch(SplashscreenActivity.class, null);
		// This waits 4.5 s of wall time and then runs the work queued on the main looper, so
		// followStartedActivity finds the screen that the splash started.
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idle();
		Activity next = followStartedActivity();
		assertEquals(com.welvera.android.domovea.ui.tablet.connection.ConnectionActivity.class, next.getClass());
	}

	@Test
	public void tabletDiscoveryAddsTheStandIn() throws Exception {
		Activity screen = launch(com.welvera.android.domovea.ui.tablet.connection.local.AddLocalConnectionActivity.class, null);
		// Discovery runs in the background, so the HOUSE-PC row is polled for up to 10 s before it
		// is tapped.
		waitFor(() -> findRow(screen, "HOUSE-PC"), 10000);

		clickRow(screen, item -> item instanceof ServerInfo && "HOUSE-PC".equals(((ServerInfo) item).getDisplayName()));

		waitFor(this::localServerSaved, 10000);
	}

	@Test
	public void tabletPortalLoginSavesTheHouses() throws Exception {
		Activity screen = launch(com.welvera.android.domovea.ui.tablet.connection.ConnectionActivity.class, null);
		screen.findViewById(R.id.remote_servers_item).performClick();
		((EditText) screen.findViewById(R.id.remote_login_edit_text)).setText(PORTAL_LOGIN);
		((EditText) screen.findViewById(R.id.remote_password_edit_text)).setText(PORTAL_PASSWORD);
		screen.findViewById(R.id.remote_connect_button).performClick();

		// Login succeeds when a saved-server row whose serverGUID is HOUSE_GUID appears on the
		// same screen within 20 s.
		waitFor(() -> hasRow(screen, item -> item instanceof Server && HOUSE_GUID.equals(((Server) item).serverGUID)), 20000);
	}

	@Test
	public void tabletConnectingOpensTheDashboard() throws Exception {
		Server server = localServer();
		Activity screen = launch(com.welvera.android.domovea.ui.tablet.connection.ConnectionActivity.class, null);
		screen.findViewById(R.id.local_servers_item).performClick();

		clickRow(screen, item -> item instanceof Server && server.id.equals(((Server) item).id));
		waitFor(() -> ServicesContext.getInstance().currentHouse != null, 20000);
		// The current house is set first and the dashboard is started after it, so the test waits
		// for each in turn.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		assertEquals(DashboardActivity.class, followStartedActivity().getClass());
	}
}
