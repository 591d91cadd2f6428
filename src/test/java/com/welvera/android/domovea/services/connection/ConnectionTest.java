/*
 * Runs the connection service against a StandInServer started once for the whole class. It checks
 * local and portal connections, the house data loaded on connect, a command round trip and server
 * discovery. startServer brings the server up before any test. Each test then calls Host.wifiOn(),
 * builds a fresh Manager, initialises its database and keeps ConnectionService and ServerService,
 * and close() shuts the connection afterwards. The GUID, the root group name "Home", the camera,
 * the light and the display name asserted here are all read back from standIn, so they must change
 * together with it.
 */
package com.welvera.android.domovea.services.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvera.android.domovea.Host;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.services.configuration.ConfigurationService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.network.NetworkService;
import com.welvera.android.domovea.services.network.ServerDiscoverer;
import com.welvera.android.domovea.services.network.ServerDiscovererListener;
import com.welvera.android.domovea.services.network.ServerInfo;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.StatusSubsetListener;
import com.welvera.android.domovea.services.status.lights.StatusLight;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Connecting to the stand-in house server, locally over Ice and remotely through the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	/**
	 * The GUID that ServicesContext must hold after a local connection, and the one the remote
	 * test picks out of the portal's house list.
	 */
	static final String HOUSE_GUID = "7c9e6679-7425-40de-944b-e07fc1f90ae7";
	/**
	 * Portal account for the remote test. The wrong-password test reuses only the login.
	 */
	static final String PORTAL_LOGIN = "jane.doe@example.com";
	static final String PORTAL_PASSWORD = "Domovea2024";

	/**
	 * One instance for the class. The command test also asks it directly, through statusValue,
	 * what a command changed.
	 */
	private static StandInServer standIn;
	private Manager manager;
	private ConnectionService connectionService;
	private ServerService serverService;

	@BeforeClass
	public static void startServer() throws Exception {
		standIn = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		standIn.stop();
	}

	@Before
	public void start() {
		Host.wifiOn();
		manager = Robolectric.setupService(Manager.class);
		manager.getBusinessService(ConfigurationService.class).initDatabase();
		connectionService = manager.getBusinessService(ConnectionService.class);
		serverService = manager.getBusinessService(ServerService.class);
	}

	@After
	public void close() {
		// Runs after every test, failed ones included, so no open connection carries over into the
		// next test's fresh Manager.
		connectionService.closeConnection();
	}

	private Server localServer() throws Exception {
		for (Server server : serverService.getServerList()) {
			if ("127.0.0.1".equals(server.hostName)) {
				return server;
			}
		}
		return serverService.createServer("HOUSE-PC", "127.0.0.1", "HOUSE-PC", null, null, new Date(), true);
	}

	@Test
	public void aLocalServerIsOpenedOverIceAndItsConfigurationStored() throws Exception {
		// A null second argument opens the local server with no password. The remote test passes
		// the portal password here instead.
		connectionService.openConnection(localServer(), null);

		assertEquals(ServerType.LOCAL_ICE, connectionService.getServerType());
		// ServicesContext is read through getInstance(), so the current house seen here is the one
		// this connection set.
		assertEquals(HOUSE_GUID, ServicesContext.getInstance().currentHouse.serverGUID);
		assertEquals("Home", manager.getBusinessService(ItemsService.class).getRootGroup().objectName);
	}

	@Test
	public void theHouseNotificationsTimeProgramsTariffsAndArchivesLoadFromTheServer() throws Exception {
		connectionService.openConnection(localServer(), null);

		// Each assertion reads data the services loaded during openConnection. Nothing else is
		// called or awaited before reading.
		assertTrue(!manager.getBusinessService(NotificationService.class).getNotications().isEmpty());
		assertTrue(manager.getBusinessService(TimeProgramService.class).hasTimePrograms());
		assertTrue(!manager.getBusinessService(HistoryService.class).getTariffList().isEmpty());
		assertTrue(manager.getBusinessService(ResourceService.class)
				.cameraHasArchive(new BaseIdentifier("cam-entrance", ItemTypeEnum.PTZ_CAMERA)));
	}

	@Test
	public void aRemoteHouseIsOpenedThroughThePortal() throws Exception {
		// The login must be saved first, because connectToPortal receives only the password. The
		// houses it finds are then read through getRemoteHouses.
		serverService.saveRemoteConfiguration(PORTAL_LOGIN, PORTAL_PASSWORD, true);
		connectionService.connectToPortal(PORTAL_PASSWORD);
		Server house = null;
		// Scans every house instead of stopping at the first match. If the GUID appeared twice,
		// the last one would win.
		for (Server server : serverService.getRemoteHouses()) {
			if (HOUSE_GUID.equals(server.serverGUID)) {
				house = server;
			}
		}
		assertNotNull(house);

		// The remote house takes the password again. The resulting type is WEB rather than
		// LOCAL_ICE.
		connectionService.openConnection(house, PORTAL_PASSWORD);

		assertEquals(ServerType.WEB, connectionService.getServerType());
		assertEquals("Home", manager.getBusinessService(ItemsService.class).getRootGroup().objectName);
	}

	@Test
	public void aWrongPortalPasswordEndsInBadCredential() throws Exception {
		serverService.saveRemoteConfiguration(PORTAL_LOGIN, "not-the-password", false);
		// connectToPortal must throw BadCredentialException. Reaching fail means it connected, and
		// afterwards the service must report no connection.
		try {
			connectionService.connectToPortal("not-the-password");
			fail("connected with a wrong password");
		} catch (BadCredentialException expected) {
		}
		assertTrue(!connectionService.isConnected());
	}

	@Test
	public void aCommandChangesTheServerStatusAndTheNewStatusComesBack() throws Exception {
		connectionService.openConnection(localServer(), null);
		final BaseIdentifier light = new BaseIdentifier("light-entrance", ItemTypeEnum.BINARY_LIGHT);
		// The capacity of 16 bounds the queue. ArrayBlockingQueue.add throws IllegalStateException
		// if more statuses arrive before they are polled.
		final BlockingQueue<AbstractStatusObject> received = new ArrayBlockingQueue<AbstractStatusObject>(16);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		// The listener asks only for light-entrance through getListenedBaseIdentifierList. The
		// binder hook is left empty because the test reads statuses only from the queue.
		statusService.subcribeToDeviceStatus(new StatusSubsetListener<BaseIdentifier, AbstractStatusObject>() {
			@Override
			public void statusChanged(AbstractStatusObject status) {
				received.add(status);
			}

			@Override
			public List<BaseIdentifier> getListenedBaseIdentifierList() {
				return Collections.singletonList(light);
			}

			@Override
			public void addStatusChangedBinder(StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> binder,
					boolean notifyIfExists) {
			}
		});

		CommandBinaryLight.switchOn(manager.getBusinessService(CommandService.class), light);

		// The server's own PowerState is checked right after the command. The status notification
		// is awaited separately below.
		assertEquals("true", standIn.statusValue("light-entrance", "PowerState"));
		// The 10 seconds are a total, not a per-status limit: each poll waits only for the time
		// left until end. Statuses that are not a StatusLight with powerState true are skipped, so
		// an earlier off status does not end the wait. A poll that times out returns null and also
		// falls through to the loop check.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			AbstractStatusObject status = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (status instanceof StatusLight && ((StatusLight) status).powerState) {
				return;
			}
		}
		fail("the light's new status did not come back");
	}

	@Test
	public void theDiscoveryFindsTheStandInServer() throws Exception {
		final BlockingQueue<ServerInfo> found = new ArrayBlockingQueue<ServerInfo>(4);
		// The discoverer reports found servers through the listener, and the test reads them back
		// from a blocking queue with a 10 second limit.
		ServerDiscoverer discoverer = manager.getBusinessService(NetworkService.class).getServerDiscoverer(8008, 8058);
		discoverer.startDiscoveringServer(new ServerDiscovererListener() {
			@Override
			public void serverDiscovered(ServerInfo serverInfo) {
				found.add(serverInfo);
			}

			@Override
			public void serverDisappeared(String udn) {
			}
		});
		try {
			ServerInfo info = found.poll(10, TimeUnit.SECONDS);
			assertNotNull(info);
			assertEquals("HOUSE-PC", info.getDisplayName());
		} finally {
			// Stopping in finally keeps discovery from running on into the next test when the
			// assertion fails or nothing is found.
			discoverer.stopDiscoveringServer();
		}
	}
}
