/*
 * Checks that, with automatic connection on, launching the phone connection screen reconnects to
 * the last house without any tap. The test opens and closes a connection to localServer so that it
 * becomes the last server, turns the setting on, and then polls ServicesContext for up to 60 s
 * until a current house appears and matches that server's id.
 */
package com.welvera.android.domovea.ui.connection;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Auto-connect: the connection screen reopens the last server by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoconnectJobTest extends JobTestSupport {

	@Test
	public void autoConnectReopensTheLastServerAtStart() throws Exception {
		Server server = localServer();
		manager.getBusinessService(ConnectionService.class).openConnection(server, null);
		manager.getBusinessService(ConnectionService.class).closeConnection();
		manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(true);

		launch(ConnectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class));

		waitFor(() -> ServicesContext.getInstance().currentHouse != null, 60000);
		assertEquals(server.id, ServicesContext.getInstance().currentHouse.id);
		// The setting is turned back off so that later tests launching the connection screen are
		// not reconnected by it; this line runs only when the assertions above pass.
		manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(false);
	}
}
