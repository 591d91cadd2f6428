/*
 * Checks, under Robolectric, that the Manager service hands out its business services and that
 * server, status and settings rules hold while no house is connected. Each test gets a fresh
 * Manager from start(), which also initialises the database through ConfigurationService, so the
 * tables exist before any service that stores servers or settings is used. The server tests give
 * each server a hardware value ending in System.nanoTime() and read positions relative to the
 * first server they create, so servers already in the list do not break them.
 */
package com.welvera.android.domovea.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.configuration.ConfigurationService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.favorites.FavoriteService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.network.NetworkService;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.settings.SearchFilter;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.NextSequenceOccurenceListener;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The Manager's start, and the business rules of the services that need no house server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

	/**
	 * Rebuilt before every test. Tests reach services only through getBusinessService.
	 */
	private Manager manager;

	@Before
	public void start() {
		// setupService creates the service and runs its onCreate, so the business services exist
		// before initDatabase is called on one of them.
		manager = Robolectric.setupService(Manager.class);
		// Runs before every test so that ServerService and SettingsService have their storage
		// ready; the server and settings tests depend on it.
		manager.getBusinessService(ConfigurationService.class).initDatabase();
	}

	@Test
	public void everyBusinessServiceIsCreatedAndHandedOut() {
		// Fifteen classes. Each must come back as an instance of the class asked for, and a
		// failure carries that class's simple name as its message.
		Class<?>[] services = { ServerTimeService.class, HistoryService.class, ConfigurationService.class,
				ResourceService.class, SettingsService.class, NotificationService.class, TimeProgramService.class,
				NetworkService.class, FavoriteService.class, CommandService.class, ServerService.class,
				ItemsService.class, StatusService.class, ConnectionService.class, EnergyService.class };
		for (Class<?> service : services) {
			assertTrue(service.getSimpleName(), service.isInstance(manager.getBusinessService(service)));
		}
		// A freshly started Manager has opened no connection.
		assertFalse(manager.getBusinessService(ConnectionService.class).isConnected());
	}

	@Test
	public void aNextOccurrenceListenerAddedWhileNotConnectedGetsNothingAndIsRemoved() {
		StatusService statusService = manager.getBusinessService(StatusService.class);
		List<List<SequenceOccurence>> received = new ArrayList<List<SequenceOccurence>>();
		// The method reference collects every list of occurrences delivered. With no connection
		// open, adding and then removing the listener must deliver none.
		NextSequenceOccurenceListener listener = received::add;
		statusService.addNextSequenceOccurenceListener(listener);
		statusService.removeNextSequenceOccurenceListener(listener);
		assertTrue(received.isEmpty());
	}

	@Test
	public void savedServersKeepTheirOrderAndTheirRemovalFollows() throws Exception {
		ServerService serverService = manager.getBusinessService(ServerService.class);
		// The nanosecond suffix makes the third argument of each createServer differ from any
		// earlier run's.
		long stamp = System.nanoTime();
		Server first = serverService.createServer("First", "10.1.0.1", "FIRST" + stamp, null, null, new Date(), true);
		Server second = serverService.createServer("Second", "10.1.0.2", "SECOND" + stamp, null, null, new Date(), true);
		Server third = serverService.createServer("Third", "10.1.0.3", "THIRD" + stamp, null, null, new Date(), true);

		List<Integer> ids = ids(serverService.getServerList());
		// Positions are taken relative to first's index, because the list may already hold other
		// servers. The three new servers are expected side by side, starting at base.
		int base = ids.indexOf(first.id);
		assertEquals(second.id, ids.get(base + 1));
		// After this call the expected order at base is third, first, second: the moved server
		// takes the slot in front of first, and the other two shift one place back.
		serverService.changePosition(third, base + 3, base + 1);
		ids = ids(serverService.getServerList());
		assertEquals(Arrays.asList(third.id, first.id, second.id), ids.subList(base, base + 3));

		// Removal must drop the server both from the list and from lookup by id, where getById
		// then answers null.
		serverService.removeServer(first);
		assertFalse(ids(serverService.getServerList()).contains(first.id));
		assertNull(serverService.getById(first.id));
	}

	/**
	 * Maps servers to their ids in list order, so order checks compare plain integers.
	 */
	private static List<Integer> ids(List<Server> servers) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Server server : servers) {
			ids.add(server.id);
		}
		return ids;
	}

	@Test(expected = ServerAlreadyExistException.class)
	public void aLocalServerOfTheSameAddressIsRefused() throws Exception {
		ServerService serverService = manager.getBusinessService(ServerService.class);
		serverService.createServer("Once", "10.2.0.1", "ONCE" + System.nanoTime(), null, null, new Date(), true);
		serverService.createServer("Twice", "10.2.0.1", "TWICE" + System.nanoTime(), null, null, new Date(), true);
	}

	@Test
	public void aNewPortalLoginReplacesThePreviousAccountsHouses() {
		ServerService serverService = manager.getBusinessService(ServerService.class);
		serverService.saveRemoteConfiguration("one@example.org", "secret", true);
		// After a save with true, the password reads back as given.
		assertEquals("secret", serverService.getRemoteUser().userPassword);

		// This second save uses another login and false. Afterwards the stored password is null
		// and the previous account's house list is empty.
		serverService.saveRemoteConfiguration("two@example.org", "other", false);

		assertEquals("two@example.org", serverService.getRemoteUser().userMail);
		assertNull(serverService.getRemoteUser().userPassword);
		assertTrue(serverService.getRemoteHouses().isEmpty());
	}

	@Test
	public void settingsKeepTheSearchFilterAndTheAutoConnectBypassHoldsOneStart() {
		SettingsService settings = manager.getBusinessService(SettingsService.class);
		settings.saveSearchFilter(SearchFilter.GROUPS);
		assertEquals(SearchFilter.GROUPS, settings.getCurrentSearchFilter());

		// While the one-time bypass is active, isAutomaticConnectionEnabled reports false even
		// though the setting was saved as true. cancelAutoconnectBypass brings back true without
		// saving the setting again.
		settings.setAutomaticConnectionEnable(true);
		settings.bypassAutomaticConnectionOneTime();
		assertFalse(settings.isAutomaticConnectionEnabled());
		settings.cancelAutoconnectBypass();
		assertTrue(settings.isAutomaticConnectionEnabled());
		assertNotNull(settings.getCurrentSearchFilter());
	}
}
