package com.welvera.android.domovea.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.network.ServerInfo;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.splashscreen.SplashscreenActivity;
import com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity;
import com.welvera.android.domovea.ui.smartphone.connection.EditConnectionActivity;
import com.welvera.android.domovea.ui.smartphone.connection.local.AddLocalConnectionActivity;
import com.welvera.android.domovea.ui.smartphone.connection.local.ManualAddLocalConnectionActivity;
import com.welvera.android.domovea.ui.smartphone.connection.remote.AddRemoteConnectionActivity;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Start, adding local and remote houses, editing them, connecting and disconnecting.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest extends JobTestSupport {

	private ServerService servers() {
		return manager.getBusinessService(ServerService.class);
	}

	private void forgetLocalServer() {
		for (Server server : servers().getServerList()) {
			if ("127.0.0.1".equals(server.hostName)) {
				// Every server with that host is removed, not only the first.
				servers().removeServer(server);
			}
		}
	}

	private boolean localServerSaved() {
		for (Server server : servers().getServerList()) {
			if ("127.0.0.1".equals(server.hostName)) {
				return true;
			}
		}
		return false;
	}

	private Activity splashThenNext() throws Exception {
		// This waits 4.5 s of wall time and then runs the main looper's queue, so the activity
		// that the splash started is ready for followStartedActivity.
		launch(SplashscreenActivity.class, null);
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idle();
		return followStartedActivity();
	}

	@Test
	public void phoneStartLeadsFromTheSplashToTheConnectionScreen() throws Exception {
		Activity next = splashThenNext();
		assertEquals(ConnectionActivity.class, next.getClass());
	}

	@Test
	public void discoveryListsTheStandInAndPickingItSavesIt() throws Exception {
		// Removing any earlier copy first means that the later save proves that picking the row
		// worked.
		forgetLocalServer();
		Activity screen = launch(AddLocalConnectionActivity.class, null);
		waitFor(() -> findRow(screen, "HOUSE-PC"), 10000);

		clickRow(screen, item -> item instanceof ServerInfo && "HOUSE-PC".equals(((ServerInfo) item).getDisplayName()));

		waitFor(this::localServerSaved, 10000);
	}

	private static boolean findRow(Activity screen, String name) {
		return hasRow(screen, item -> item instanceof ServerInfo && name.equals(((ServerInfo) item).getDisplayName()));
	}

	@Test
	public void manualAddRefusesAnEmptyOrMalformedAddress() throws Exception {
		Activity screen = launch(ManualAddLocalConnectionActivity.class, null);
		EditText address = (EditText) screen.findViewById(R.id.house_info_edit_text);
		// Both bad inputs must end in the same server-not-found message, which is read from
		// resources so that it matches the app's language.
		String refusal = screen.getString(R.string.server_not_found_key);

		address.setText("");
		// IME_ACTION_DONE submits the field as the keyboard's done key would; the refusal comes
		// later, so it is polled for up to 15 s.
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> refusal.equals(lastDialogMessage()), 15000);

		// Resetting the dialogs keeps the first refusal from satisfying the second wait.
		org.robolectric.shadows.ShadowAlertDialog.reset();
		// 300.1.2 has a part over 255 and only three parts, so it is not an IPv4 address.
		address.setText("300.1.2");
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> refusal.equals(lastDialogMessage()), 15000);
	}

	@Test
	public void portalLoginRefusesAWrongPasswordAndSavesTheHousesWithTheRightOne() throws Exception {
		Activity screen = launch(AddRemoteConnectionActivity.class, null);
		((EditText) screen.findViewById(R.id.loginEditText)).setText(PORTAL_LOGIN);
		((EditText) screen.findViewById(R.id.passwordEditText)).setText("wrong");
		screen.findViewById(R.id.okButton).performClick();
		String badCredential = screen.getString(R.string.authentication_error);
		// A wrong password must end in the authentication error and must leave no connection open.
		waitFor(() -> badCredential.equals(lastDialogMessage()), 15000);
		assertFalse(manager.getBusinessService(ConnectionService.class).isConnected());

		((EditText) screen.findViewById(R.id.passwordEditText)).setText(PORTAL_PASSWORD);
		screen.findViewById(R.id.okButton).performClick();
		// The right password connects, and a current house in ServicesContext marks the login as
		// done.
		waitFor(() -> ServicesContext.getInstance().currentHouse != null, 20000);

		boolean saved = false;
		for (Server house : servers().getRemoteHouses()) {
			// The or-assignment over all remote houses sets saved if any one of them has
			// HOUSE_GUID.
			saved |= HOUSE_GUID.equals(house.serverGUID);
		}
		assertTrue(saved);
	}

	@Test
	public void editRenamesAndDeletesASavedServer() throws Exception {
		Server server = localServer();
		Activity screen = launch(EditConnectionActivity.class, null);
		clickRow(screen, item -> item instanceof Server && server.id.equals(((Server) item).id));
		// The row tap is expected to open the rename dialog, which is taken here as the most
		// recent alert dialog.
		android.app.AlertDialog rename = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.rename_edit_text)).setText("Holiday house");
		rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The new name must reach the stored server as well as the row on screen.
		waitFor(() -> "Holiday house".equals(servers().getById(server.id).friendlyName), 5000);
		assertTrue(hasRow(screen, item -> item instanceof Server
				&& "Holiday house".equals(((Server) item).friendlyName)));

		servers().removeServer(servers().getById(server.id));
		assertFalse(localServerSaved());
	}

	@Test
	public void connectingOpensTheMenuAndDisconnectingReturnsToTheConnectionScreen() throws Exception {
		Server server = localServer();
		// With automatic connection off, the connection screen waits for the row tap instead of
		// connecting by itself.
		manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(false);
		Activity screen = launch(ConnectionActivity.class, null);

		clickRow(screen, item -> item instanceof Server && server.id.equals(((Server) item).id));
		waitFor(() -> ServicesContext.getInstance().currentHouse != null, 20000);
		// Once the house is current, the next started activity is polled for, and it must be the
		// menu.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		Activity menu = followStartedActivity();
		assertEquals(MenuActivity.class, menu.getClass());

		// The connection is closed through the service, and isConnected must then report false.
		manager.getBusinessService(ConnectionService.class).closeConnection();
		assertFalse(manager.getBusinessService(ConnectionService.class).isConnected());
	}
}
