package com.welvera.android.domovea.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.network.ServerInfo;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.splashscreen.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs J1–J2 on the tablet's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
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
	public void j1TabletStartLeadsToTheTabletConnectionScreen() throws Exception {
		launch(SplashscreenActivity.class, null);
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idle();
		Activity next = followStartedActivity();
		assertEquals(com.welvera.android.domovea.ui.tablet.connection.ConnectionActivity.class, next.getClass());
	}

	@Test
	public void j2TabletDiscoveryAddsTheStandIn() throws Exception {
		Activity screen = launch(com.welvera.android.domovea.ui.tablet.connection.local.AddLocalConnectionActivity.class, null);
		waitFor(() -> findRow(screen, "HOUSE-PC"), 10000);

		clickRow(screen, item -> item instanceof ServerInfo && "HOUSE-PC".equals(((ServerInfo) item).getDisplayName()));

		waitFor(this::localServerSaved, 10000);
	}
}
