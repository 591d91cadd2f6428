/*
 * Each test opens the shared database through DatabaseManager and inserts one local server. The
 * helpers below save groups and devices through the DAOs, and later parent-child links use the ids
 * those saves leave. The close after each test pairs with the open before it. The last test
 * rewinds the file to schema version 5 and reopens it through the manager.
 */
package com.welvera.android.domovea.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.persistence.dao.ServerTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The schema of DatabaseOpenHelper, filled and read back through the DAO queries the services use.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationStoreTest {

	/**
	 * It is reassigned in the upgrade test after the reopen, so close still releases the managed
	 * connection.
	 */
	private SQLiteDatabase db;
	/**
	 * The owner of every saved object; its id keys the saves, the reads and the deletion.
	 */
	private Server server;

	@Before
	public void open() {
		DatabaseManager.initializeInstance(RuntimeEnvironment.getApplication());
		db = DatabaseManager.getInstance().openDatabase();
		server = new Server();
		server.localServer = true;
		server.friendlyName = "House";
		server.hostName = "127.0.0.1";
		ServerTable.insert(db, server);
	}

	@After
	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	private Group group(String objectId, String name) {
		Group group = new Group();
		group.fkServerId = server.id;
		group.objectId = objectId;
		group.objectName = name;
		group.objectType = ItemTypeEnum.GROUP.id;
		DataObjectTable.saveGroup(db, group);
		return group;
	}

	private Device device(String objectId, String name, ItemTypeEnum type) {
		Device device = new Device();
		device.fkServerId = server.id;
		device.objectId = objectId;
		device.objectName = name;
		device.objectType = type.id;
		device.urn = "urn:" + objectId;
		// Each device carries one metadata entry, so the read-back can show that metadata survives
		// the round trip.
		device.metadata.put(MetadataEnum.TEMPERATURE_UNIT.id, "C");
		DataObjectTable.saveDevice(db, device);
		return device;
	}

	@Test
	public void savedGroupsAndDevicesReadBackWithTheirChildOrder() {
		Group root = group("g0", "Root");
		Group kitchen = group("g1", "Kitchen");
		Device lamp = device("d1", "Lamp", ItemTypeEnum.BINARY_LIGHT);
		Device shutter = device("d2", "Shutter", ItemTypeEnum.SHUTTER);
		// Order comes from the saved positions: the shutter at 0 and the lamp at 1, so the
		// FAVORITE read expects Shutter before Lamp even though the lamp was saved first.
		GroupChildTable.saveGroupChild(db, root.id, kitchen.id, 0);
		GroupChildTable.saveGroupChild(db, kitchen.id, shutter.id, 0);
		GroupChildTable.saveGroupChild(db, kitchen.id, lamp.id, 1);

		List<DataObject> children = DataObjectTable.getDirectChildren(db, kitchen.id, null, DeviceOrderType.FAVORITE);
		assertEquals(Arrays.asList("Shutter", "Lamp"), Arrays.asList(children.get(0).objectName, children.get(1).objectName));

		// A filter on the group type with no ordering returns the kitchen as the first group child
		// of root.
		List<DataObject> groups = DataObjectTable.getDirectChildren(db, root.id, Arrays.asList(DataObject.TYPE_GROUP),
				DeviceOrderType.NONE);
		assertEquals(kitchen, groups.get(0));

		Device read = (Device) DataObjectTable.getDataObjectById(db, lamp.id);
		assertEquals("urn:d1", read.urn);
		assertEquals("C", read.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
		assertEquals(ItemTypeEnum.BINARY_LIGHT.id, read.objectType);
	}

	@Test
	public void deletingTheHouseConfigurationRemovesItsObjectsOnly() {
		Group root = group("g0", "Root");
		Device lamp = device("d1", "Lamp", ItemTypeEnum.BINARY_LIGHT);
		GroupChildTable.saveGroupChild(db, root.id, lamp.id, 0);

		// The links are deleted before the objects; the server row stays, as the friendly name
		// read afterwards shows.
		GroupChildTable.deleteByServer(db, server.id);
		DataObjectTable.deleteByServer(db, server.id);

		assertTrue(DataObjectTable.getListByServer(db, server.id).isEmpty());
		assertEquals("House", ServerTable.getById(db, server.id).friendlyName);
	}

	@Test
	public void anInstallOfVersion5IsUpgradedAndKeepsItsHouse() {
		// the store as version 5 left it: without what the step to version 6 adds
		String path = db.getPath();
		// The managed connection is closed so that a plain connection can change the same file.
		DatabaseManager.getInstance().closeDatabase();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Dropping the five server columns and the three tables, then stamping version 5, rewinds
		// the schema while keeping the server row inserted in open.
		for (String column : new String[] { "os", "custom_config_version", "tariff_version", "default_weatherstation", "measure_version" }) {
			old.execSQL("ALTER TABLE server DROP COLUMN " + column);
		}
		for (String table : new String[] { "tariff", "subscription", "measure_energy_history" }) {
			old.execSQL("DROP TABLE " + table);
		}
		old.setVersion(5);
		old.close();

		// Reopening through the manager upgrades the file to 6, and the house row keeping its name
		// shows that the step keeps existing data.
		db = DatabaseManager.getInstance().openDatabase();
		assertEquals(6, db.getVersion());
		assertEquals("House", ServerTable.getById(db, server.id).friendlyName);
	}
}
