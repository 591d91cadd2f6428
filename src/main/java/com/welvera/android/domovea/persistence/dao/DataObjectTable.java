package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.HouseStatus;
import com.welvera.android.domovea.bo.RankedObject;
import com.welvera.android.domovea.bo.Sequence;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.persistence.DbUtils;
import com.welvera.android.domovea.services.settings.SearchFilter;
import com.welvera.android.domovea.utils.text.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static access to the data_object table: every object of a house configuration (groups,
 * sequences, house statuses, devices and cameras), told apart by data_object_type. Group and
 * device metadata are stored serialized in dev_metadata.
 */
public class DataObjectTable {

	public static final String TABLE = "data_object";

	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS data_object_server_type_idx ON data_object (fk_server_id, data_object_type)",
			"CREATE INDEX IF NOT EXISTS data_object_object_id_idx ON data_object (object_id)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS data_object_server_type_idx",
			"DROP INDEX IF EXISTS data_object_object_id_idx"));

	/** Largest number of ids bound in one IN (...) clause. */
	static final int MAX_BOUND_IDS = 500;

	/**
	 * Ids of every object under the group bound to its ?, at any depth, through the group_child
	 * links. UNION drops repeats, so a cycle in the links cannot loop.
	 */
	static final String DESCENDANTS_CTE = "WITH RECURSIVE descendant(id) AS ("
			+ "SELECT data_object_id FROM group_child WHERE parent_id = ? "
			+ "UNION SELECT group_child.data_object_id FROM group_child INNER JOIN descendant ON group_child.parent_id = descendant.id) ";

	private static final String VISIBLE = "IFNULL(data_object.is_visible, 1) <> 0";

	private static final String SELECT_CHILDREN = "SELECT data_object.* FROM data_object "
			+ "INNER JOIN group_child ON group_child.data_object_id = data_object.id WHERE group_child.parent_id = ?";

	private static final String SELECT_PARENT_GROUPS = "SELECT data_object.* FROM data_object "
			+ "INNER JOIN group_child ON group_child.parent_id = data_object.id "
			+ "WHERE group_child.data_object_id = ? AND data_object.data_object_type = " + DataObject.TYPE_GROUP
			+ " ORDER BY data_object.object_name COLLATE NOCASE, data_object.id";

	private static final String SELECT_CHILD_GROUP_IDS = "SELECT data_object.id FROM data_object "
			+ "INNER JOIN group_child ON group_child.data_object_id = data_object.id "
			+ "WHERE group_child.parent_id = ? AND data_object.data_object_type = " + DataObject.TYPE_GROUP
			+ " ORDER BY data_object.device_order, data_object.object_name COLLATE NOCASE, data_object.id";

	private static final String NAME_ORDER = " ORDER BY data_object.object_name COLLATE NOCASE, data_object.id";

	// Saving

	public static void saveGroup(SQLiteDatabase db, Group group) {
		ContentValues values = commonValues(group);
		values.put("dev_metadata", serializeMetadata(group.metadata));
		values.put("group_custom_order", group.customOrder);
		save(db, group, values);
	}

	public static void saveDevice(SQLiteDatabase db, Device device) {
		ContentValues values = commonValues(device);
		values.put("dev_urn", device.urn);
		values.put("dev_metadata", serializeMetadata(device.metadata));
		values.put("dev_is_excluded_from_group_commands", DbUtils.parseBoolean(device.excludedFromGroup));
		save(db, device, values);
	}

	public static void saveSequence(SQLiteDatabase db, Sequence sequence) {
		save(db, sequence, commonValues(sequence));
	}

	public static void saveHouseStatus(SQLiteDatabase db, HouseStatus houseStatus) {
		save(db, houseStatus, commonValues(houseStatus));
	}

	public static void saveCamera(SQLiteDatabase db, Camera camera) {
		ContentValues values = commonValues(camera);
		values.put("cam_still_image_stream", camera.stillImageStream);
		values.put("cam_pulse_button_urn", camera.pulseButtonUrn);
		values.put("cam_mjpeg_stream", camera.mjpegStream);
		values.put("cam_media_type", camera.mediaType);
		values.put("cam_light_urn", camera.lightUrn);
		values.put("cam_jump_delay", camera.jumpDelay);
		values.put("cam_is_zoom", DbUtils.parseBoolean(camera.zoom));
		values.put("cam_is_tilt", DbUtils.parseBoolean(camera.tilt));
		values.put("cam_is_preset_enabled", DbUtils.parseBoolean(camera.presetEnabled));
		values.put("cam_is_pan", DbUtils.parseBoolean(camera.pan));
		values.put("cam_is_door_open", DbUtils.parseBoolean(camera.doorOpen));
		values.put("cam_display_pulse_button", DbUtils.parseBoolean(camera.displayPulseButton));
		values.put("cam_display_light_button", DbUtils.parseBoolean(camera.displayLightButton));
		values.put("cam_camera_password", camera.cameraPassword);
		values.put("cam_camera_login", camera.cameraLogin);
		values.put("cam_bell_urn", camera.bellUrn);
		save(db, camera, values);
	}

	/**
	 * Stores the group's current metadata (flags and categories computed by the configuration
	 * load).
	 */
	public static void saveMetadata(SQLiteDatabase db, Group group) {
		saveMetadata(db, group.id, group.metadata);
	}

	/**
	 * Replaces the stored metadata of the group or device of this id.
	 */
	public static void saveMetadata(SQLiteDatabase db, Integer id, Map<Integer, String> metadata) {
		ContentValues values = new ContentValues();
		values.put("dev_metadata", serializeMetadata(metadata));
		db.update(TABLE, values, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Rewrites the group's name (and its search form).
	 */
	public static void updateName(SQLiteDatabase db, Group group) {
		ContentValues values = new ContentValues();
		values.put("object_name", group.objectName);
		group.objectNormalizedName = TextHelper.normalize(group.objectName);
		values.put("object_normalized_name", group.objectNormalizedName);
		db.update(TABLE, values, "id = ?", new String[] { String.valueOf(group.id) });
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE, "fk_server_id = ?", new String[] { String.valueOf(serverId) });
	}

	/**
	 * Numbers the groups of the house for the group hierarchy menu: a depth-first walk from the
	 * root group, sub-groups in device order then name, writes each group's position (menu_order)
	 * and depth (menu_rank, 0 for the root, 1 for the first level). A group with several parents
	 * is placed under the first one reached.
	 */
	public static void precalculateMenuOrder(SQLiteDatabase db, Integer rootGroupId) {
		if (rootGroupId == null) {
			return;
		}
		numberGroup(db, rootGroupId, 0, new int[] { 0 }, new HashSet<Integer>());
	}

	private static void numberGroup(SQLiteDatabase db, int groupId, int rank, int[] counter, Set<Integer> done) {
		done.add(groupId);
		ContentValues values = new ContentValues();
		values.put("menu_order", counter[0]++);
		values.put("menu_rank", rank);
		db.update(TABLE, values, "id = ?", new String[] { String.valueOf(groupId) });
		List<Integer> childIds = new ArrayList<Integer>();
		Cursor cursor = db.rawQuery(SELECT_CHILD_GROUP_IDS, new String[] { String.valueOf(groupId) });
		try {
			while (cursor.moveToNext()) {
				childIds.add(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}
		for (Integer childId : childIds) {
			if (!done.contains(childId)) {
				numberGroup(db, childId, rank + 1, counter, done);
			}
		}
	}

	// Reading single objects

	/**
	 * @return the object of this id, null when there is none
	 */
	public static DataObject getDataObjectById(SQLiteDatabase db, Integer id) {
		if (id == null) {
			return null;
		}
		return querySingle(db, "SELECT * FROM data_object WHERE id = ?", String.valueOf(id));
	}

	/**
	 * @return the group of this id, null when there is none or the object is not a group
	 */
	public static Group getGroup(SQLiteDatabase db, Integer id) {
		DataObject dataObject = getDataObjectById(db, id);
		return dataObject instanceof Group ? (Group) dataObject : null;
	}

	/**
	 * The object of the house whose server identifier is urn and whose dataObjectType is
	 * dataObjectType (see DataObject.TYPE_*), null when there is none.
	 */
	public static DataObject getByUrn(SQLiteDatabase db, String urn, int dataObjectType, Integer serverId) {
		if (urn == null) {
			return null;
		}
		return querySingle(db, "SELECT * FROM data_object WHERE fk_server_id = ? AND object_id = ? AND data_object_type = ? ORDER BY id",
				String.valueOf(serverId), urn, String.valueOf(dataObjectType));
	}

	/**
	 * The object of the house named by the identifier (server identifier and item type), null
	 * when there is none.
	 */
	public static DataObject getObjectByIdentifier(SQLiteDatabase db, BaseIdentifier identifier, Integer serverId) {
		if (identifier == null || identifier.objectIdentifier == null) {
			return null;
		}
		if (identifier.teItemType == null) {
			return querySingle(db, "SELECT * FROM data_object WHERE fk_server_id = ? AND object_id = ? ORDER BY id",
					String.valueOf(serverId), identifier.objectIdentifier);
		}
		return querySingle(db, "SELECT * FROM data_object WHERE fk_server_id = ? AND object_id = ? AND object_type = ? ORDER BY id",
				String.valueOf(serverId), identifier.objectIdentifier, String.valueOf(identifier.teItemType.id));
	}

	/**
	 * Database id of the object named by the identifier, null when there is none.
	 */
	public static Integer getObjectIdByIdentifier(SQLiteDatabase db, BaseIdentifier identifier, Integer serverId) {
		DataObject dataObject = getObjectByIdentifier(db, identifier, serverId);
		return dataObject != null ? dataObject.id : null;
	}

	/**
	 * The root group of the house, null when the house has no stored configuration.
	 */
	public static Group getRootGroup(SQLiteDatabase db, Integer serverId) {
		return getServerGroup(db, "root_group", serverId);
	}

	/**
	 * The group holding the house's favourites, null when the house has none yet.
	 */
	public static Group getFavoriteRoot(SQLiteDatabase db, Integer serverId) {
		return getServerGroup(db, "favorite_root", serverId);
	}

	private static Group getServerGroup(SQLiteDatabase db, String serverColumn, Integer serverId) {
		DataObject dataObject = querySingle(db, "SELECT data_object.* FROM data_object INNER JOIN server ON server." + serverColumn
				+ " = data_object.id WHERE server.id = ?", String.valueOf(serverId));
		return dataObject instanceof Group ? (Group) dataObject : null;
	}

	public static boolean houseStatusExists(SQLiteDatabase db, Integer serverId, String houseStatusId) {
		return count(db, "SELECT COUNT(*) FROM data_object WHERE fk_server_id = ? AND data_object_type = ? AND object_id = ?",
				String.valueOf(serverId), String.valueOf(DataObject.TYPE_HOUSE_STATUS), houseStatusId) > 0;
	}

	public static boolean hasSequences(SQLiteDatabase db, Integer serverId) {
		return count(db, "SELECT COUNT(*) FROM data_object WHERE fk_server_id = ? AND data_object_type = ?",
				String.valueOf(serverId), String.valueOf(DataObject.TYPE_SEQUENCE)) > 0;
	}

	// Reading lists

	/**
	 * Every object of the house, the favourite root included.
	 */
	public static List<DataObject> getListByServer(SQLiteDatabase db, Integer serverId) {
		return queryList(db, "SELECT * FROM data_object WHERE fk_server_id = ? ORDER BY id", String.valueOf(serverId));
	}

	/**
	 * The visible objects directly under the group whose dataObjectType is in dataObjectTypes
	 * (all types when null), in the given order. The list can be changed by the caller.
	 */
	public static List<DataObject> getDirectChildren(SQLiteDatabase db, int parentId, List<Integer> dataObjectTypes,
			DeviceOrderType orderType) {
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(parentId));
		StringBuilder sql = new StringBuilder(SELECT_CHILDREN).append(" AND ").append(VISIBLE);
		if (dataObjectTypes != null) {
			if (dataObjectTypes.isEmpty()) {
				return new ArrayList<DataObject>();
			}
			sql.append(" AND data_object.data_object_type IN (").append(placeholders(dataObjectTypes.size())).append(')');
			for (Integer type : dataObjectTypes) {
				args.add(String.valueOf(type));
			}
		}
		sql.append(" ORDER BY ").append(orderBy(orderType, true));
		return queryList(db, sql.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * The visible objects of the house of the given item types, in the given order.
	 */
	public static List<DataObject> getListByTypes(SQLiteDatabase db, Integer serverId, DeviceOrderType orderType,
			ItemTypeEnum... types) {
		if (types == null || types.length == 0) {
			return new ArrayList<DataObject>();
		}
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(serverId));
		StringBuilder sql = new StringBuilder("SELECT * FROM data_object WHERE fk_server_id = ? AND ").append(VISIBLE)
				.append(" AND object_type IN (").append(placeholders(types.length)).append(')');
		for (ItemTypeEnum type : types) {
			args.add(String.valueOf(type.id));
		}
		sql.append(" ORDER BY ").append(orderBy(orderType, false));
		return queryList(db, sql.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * Server identifiers of the house's objects of the given item types.
	 */
	public static List<String> getIdListByTypes(SQLiteDatabase db, Integer serverId, ItemTypeEnum... types) {
		List<String> result = new ArrayList<String>();
		if (types == null || types.length == 0) {
			return result;
		}
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(serverId));
		for (ItemTypeEnum type : types) {
			args.add(String.valueOf(type.id));
		}
		Cursor cursor = db.rawQuery("SELECT object_id FROM data_object WHERE fk_server_id = ? AND object_type IN ("
				+ placeholders(types.length) + ") ORDER BY id", args.toArray(new String[args.size()]));
		try {
			while (cursor.moveToNext()) {
				result.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * The objects among the given ids whose item type is one of types, in id order.
	 */
	public static List<DataObject> getListByIdAndTypes(SQLiteDatabase db, List<Integer> ids, ItemTypeEnum[] types) {
		List<DataObject> result = new ArrayList<DataObject>();
		if (ids == null || ids.isEmpty() || types == null || types.length == 0) {
			return result;
		}
		List<Integer> distinctIds = new ArrayList<Integer>(new LinkedHashSet<Integer>(ids));
		for (int start = 0; start < distinctIds.size(); start += MAX_BOUND_IDS) {
			List<Integer> chunk = distinctIds.subList(start, Math.min(start + MAX_BOUND_IDS, distinctIds.size()));
			List<String> args = new ArrayList<String>();
			for (Integer id : chunk) {
				args.add(String.valueOf(id));
			}
			for (ItemTypeEnum type : types) {
				args.add(String.valueOf(type.id));
			}
			result.addAll(queryList(db, "SELECT * FROM data_object WHERE id IN (" + placeholders(chunk.size())
					+ ") AND object_type IN (" + placeholders(types.length) + ")", args.toArray(new String[args.size()])));
		}
		Collections.sort(result, ID_COMPARATOR);
		return result;
	}

	/**
	 * The parent groups of each object, by name. Every object gets an entry (an empty list when
	 * it has no parent group); the lists can be changed by the caller.
	 */
	public static Map<DataObject, List<Group>> getDirectParents(SQLiteDatabase db, List<DataObject> childs) {
		Map<DataObject, List<Group>> result = new HashMap<DataObject, List<Group>>();
		if (childs == null) {
			return result;
		}
		for (DataObject child : childs) {
			List<Group> parents = new ArrayList<Group>();
			if (child != null && child.id != null) {
				for (DataObject parent : queryList(db, SELECT_PARENT_GROUPS, String.valueOf(child.id))) {
					parents.add((Group) parent);
				}
			}
			result.put(child, parents);
		}
		return result;
	}

	/**
	 * The groups of the given ids with their depth, in menu order (see precalculateMenuOrder).
	 */
	public static List<RankedObject<Group>> getGroupChildrenOrderedForMenu(SQLiteDatabase db, List<Integer> ids) {
		List<Group> groups = new ArrayList<Group>();
		if (ids != null && !ids.isEmpty()) {
			List<Integer> distinctIds = new ArrayList<Integer>(new LinkedHashSet<Integer>(ids));
			for (int start = 0; start < distinctIds.size(); start += MAX_BOUND_IDS) {
				List<Integer> chunk = distinctIds.subList(start, Math.min(start + MAX_BOUND_IDS, distinctIds.size()));
				String[] args = new String[chunk.size()];
				for (int i = 0; i < args.length; i++) {
					args[i] = String.valueOf(chunk.get(i));
				}
				for (DataObject dataObject : queryList(db, "SELECT * FROM data_object WHERE data_object_type = "
						+ DataObject.TYPE_GROUP + " AND id IN (" + placeholders(chunk.size()) + ")", args)) {
					groups.add((Group) dataObject);
				}
			}
		}
		Collections.sort(groups, new Comparator<Group>() {
			@Override
			public int compare(Group lhs, Group rhs) {
				return lhs.menuOrder != rhs.menuOrder ? (lhs.menuOrder < rhs.menuOrder ? -1 : 1) : ID_COMPARATOR.compare(lhs, rhs);
			}
		});
		List<RankedObject<Group>> result = new ArrayList<RankedObject<Group>>(groups.size());
		for (Group group : groups) {
			result.add(new RankedObject<Group>(group, group.menuRank));
		}
		return result;
	}

	/**
	 * The visible objects of the house whose normalized name contains the normalized text, by
	 * name. The filter picks groups, non-group objects or both (house statuses are never
	 * returned). With a group id above 0 only the objects under that group, at any depth, are
	 * searched. The favourite root is never returned.
	 */
	public static List<DataObject> search(SQLiteDatabase db, String normalizedText, Integer serverId, SearchFilter filter,
			int groupId) {
		List<Integer> types = new ArrayList<Integer>();
		if (filter != SearchFilter.DEVICES) {
			types.add(DataObject.TYPE_GROUP);
		}
		if (filter != SearchFilter.GROUPS) {
			types.add(DataObject.TYPE_SEQUENCE);
			types.add(DataObject.TYPE_DEVICE);
			types.add(DataObject.TYPE_CAMERA);
		}
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (groupId > 0) {
			sql.append(DESCENDANTS_CTE);
			args.add(String.valueOf(groupId));
		}
		sql.append("SELECT * FROM data_object WHERE fk_server_id = ? AND ").append(VISIBLE)
				.append(" AND object_normalized_name LIKE ? ESCAPE '\\'")
				.append(" AND id NOT IN (SELECT favorite_root FROM server WHERE id = ? AND favorite_root IS NOT NULL)")
				.append(" AND data_object_type IN (").append(placeholders(types.size())).append(')');
		args.add(String.valueOf(serverId));
		args.add('%' + escapeLike(normalizedText == null ? "" : normalizedText) + '%');
		args.add(String.valueOf(serverId));
		for (Integer type : types) {
			args.add(String.valueOf(type));
		}
		if (groupId > 0) {
			sql.append(" AND id IN (SELECT id FROM descendant)");
		}
		sql.append(NAME_ORDER);
		return queryList(db, sql.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * The visible objects of the house that can still be added to the favourites, by name: not
	 * the favourite root, not already in it.
	 * 
	 * @param onlyGroups
	 *            true to list groups only (the "by group" list)
	 * @param isSimpleUser
	 *            true to leave the house statuses out; otherwise they are listed too
	 * @param groupId
	 *            above 0, only the objects under that group (at any depth) are listed, house
	 *            statuses aside, which belong to no group
	 */
	public static List<DataObject> getEligibleFavorites(SQLiteDatabase db, int favoriteRootId, Integer serverId,
			boolean onlyGroups, boolean isSimpleUser, int groupId) {
		List<Integer> types = new ArrayList<Integer>();
		types.add(DataObject.TYPE_GROUP);
		if (!onlyGroups) {
			types.add(DataObject.TYPE_SEQUENCE);
			types.add(DataObject.TYPE_DEVICE);
			types.add(DataObject.TYPE_CAMERA);
			if (!isSimpleUser) {
				types.add(DataObject.TYPE_HOUSE_STATUS);
			}
		}
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (groupId > 0) {
			sql.append(DESCENDANTS_CTE);
			args.add(String.valueOf(groupId));
		}
		sql.append("SELECT * FROM data_object WHERE fk_server_id = ? AND ").append(VISIBLE)
				.append(" AND id <> ? AND id NOT IN (SELECT data_object_id FROM group_child WHERE parent_id = ?)")
				.append(" AND data_object_type IN (").append(placeholders(types.size())).append(')');
		args.add(String.valueOf(serverId));
		args.add(String.valueOf(favoriteRootId));
		args.add(String.valueOf(favoriteRootId));
		for (Integer type : types) {
			args.add(String.valueOf(type));
		}
		if (groupId > 0) {
			sql.append(" AND (data_object_type = ").append(DataObject.TYPE_HOUSE_STATUS)
					.append(" OR id IN (SELECT id FROM descendant))");
		}
		sql.append(NAME_ORDER);
		return queryList(db, sql.toString(), args.toArray(new String[args.size()]));
	}

	// Row mapping

	private static ContentValues commonValues(DataObject dataObject) {
		ContentValues values = new ContentValues();
		if (dataObject.id != null) {
			values.put("id", dataObject.id);
		}
		if (dataObject.objectNormalizedName == null) {
			dataObject.objectNormalizedName = TextHelper.normalize(dataObject.objectName);
		}
		values.put("fk_server_id", dataObject.fkServerId);
		values.put("rights", dataObject.rights);
		values.put("object_name", dataObject.objectName);
		values.put("object_normalized_name", dataObject.objectNormalizedName);
		values.put("icon_path", dataObject.iconPath);
		values.put("is_visible", DbUtils.parseBoolean(dataObject.visible));
		values.put("object_description", dataObject.objectDescription);
		values.put("object_id", dataObject.objectId);
		values.put("object_type", dataObject.objectType);
		values.put("data_object_type", dataObject.dataObjectType);
		values.put("menu_order", dataObject.menuOrder);
		values.put("menu_rank", dataObject.menuRank);
		values.put("camera_order", dataObject.cameraOrder);
		values.put("sequence_order", dataObject.sequenceOrder);
		values.put("device_order", dataObject.deviceOrder);
		values.put("unique_id", dataObject.uniqueId);
		return values;
	}

	/**
	 * Inserts the row (or replaces the row of the same id) and gives the object its id.
	 */
	private static void save(SQLiteDatabase db, DataObject dataObject, ContentValues values) {
		long rowId = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId == -1) {
			throw new IllegalStateException("Can't save " + dataObject);
		}
		dataObject.id = (int) rowId;
	}

	/**
	 * Builds the object of the cursor's current row: a Group, Sequence, HouseStatus, Device or
	 * Camera according to data_object_type (a Device for an unknown type).
	 */
	static DataObject read(Cursor cursor) {
		int dataObjectType = cursor.getInt(cursor.getColumnIndexOrThrow("data_object_type"));
		DataObject dataObject;
		switch (dataObjectType) {
		case DataObject.TYPE_GROUP:
			Group group = new Group();
			readMetadata(cursor, group.metadata);
			group.customOrder = cursor.getString(cursor.getColumnIndexOrThrow("group_custom_order"));
			dataObject = group;
			break;
		case DataObject.TYPE_SEQUENCE:
			dataObject = new Sequence();
			break;
		case DataObject.TYPE_HOUSE_STATUS:
			dataObject = new HouseStatus();
			break;
		case DataObject.TYPE_CAMERA:
			Camera camera = new Camera();
			camera.stillImageStream = cursor.getString(cursor.getColumnIndexOrThrow("cam_still_image_stream"));
			camera.pulseButtonUrn = cursor.getString(cursor.getColumnIndexOrThrow("cam_pulse_button_urn"));
			camera.mjpegStream = cursor.getString(cursor.getColumnIndexOrThrow("cam_mjpeg_stream"));
			camera.mediaType = cursor.getString(cursor.getColumnIndexOrThrow("cam_media_type"));
			camera.lightUrn = cursor.getString(cursor.getColumnIndexOrThrow("cam_light_urn"));
			camera.jumpDelay = DbUtils.getInteger(cursor, cursor.getColumnIndexOrThrow("cam_jump_delay"));
			camera.zoom = DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow("cam_is_zoom"));
			camera.tilt = DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow("cam_is_tilt"));
			camera.presetEnabled = DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow("cam_is_preset_enabled"));
			camera.pan = DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow("cam_is_pan"));
			camera.doorOpen = DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow("cam_is_door_open"));
			camera.displayPulseButton = DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow("cam_display_pulse_button"));
			camera.displayLightButton = DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow("cam_display_light_button"));
			camera.cameraPassword = cursor.getString(cursor.getColumnIndexOrThrow("cam_camera_password"));
			camera.cameraLogin = cursor.getString(cursor.getColumnIndexOrThrow("cam_camera_login"));
			camera.bellUrn = cursor.getString(cursor.getColumnIndexOrThrow("cam_bell_urn"));
			dataObject = camera;
			break;
		case DataObject.TYPE_DEVICE:
		default:
			Device device = new Device();
			device.urn = cursor.getString(cursor.getColumnIndexOrThrow("dev_urn"));
			readMetadata(cursor, device.metadata);
			device.excludedFromGroup = DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow("dev_is_excluded_from_group_commands"));
			dataObject = device;
			break;
		}
		dataObject.id = DbUtils.getInteger(cursor, cursor.getColumnIndexOrThrow("id"));
		dataObject.fkServerId = DbUtils.getInteger(cursor, cursor.getColumnIndexOrThrow("fk_server_id"));
		dataObject.rights = cursor.getInt(cursor.getColumnIndexOrThrow("rights"));
		dataObject.objectName = cursor.getString(cursor.getColumnIndexOrThrow("object_name"));
		dataObject.objectNormalizedName = cursor.getString(cursor.getColumnIndexOrThrow("object_normalized_name"));
		dataObject.iconPath = cursor.getString(cursor.getColumnIndexOrThrow("icon_path"));
		int visibleIndex = cursor.getColumnIndexOrThrow("is_visible");
		dataObject.visible = cursor.isNull(visibleIndex) || cursor.getInt(visibleIndex) != 0;
		dataObject.objectDescription = cursor.getString(cursor.getColumnIndexOrThrow("object_description"));
		dataObject.objectId = cursor.getString(cursor.getColumnIndexOrThrow("object_id"));
		dataObject.objectType = cursor.getInt(cursor.getColumnIndexOrThrow("object_type"));
		dataObject.dataObjectType = dataObjectType;
		dataObject.menuOrder = cursor.getInt(cursor.getColumnIndexOrThrow("menu_order"));
		dataObject.menuRank = cursor.getInt(cursor.getColumnIndexOrThrow("menu_rank"));
		dataObject.cameraOrder = cursor.getInt(cursor.getColumnIndexOrThrow("camera_order"));
		dataObject.sequenceOrder = cursor.getInt(cursor.getColumnIndexOrThrow("sequence_order"));
		dataObject.deviceOrder = cursor.getInt(cursor.getColumnIndexOrThrow("device_order"));
		dataObject.uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
		return dataObject;
	}

	private static byte[] serializeMetadata(Map<Integer, String> metadata) {
		return DbUtils.serialize(metadata == null ? new HashMap<Integer, String>()
				: metadata instanceof Serializable ? (Serializable) metadata : new HashMap<Integer, String>(metadata));
	}

	@SuppressWarnings("unchecked")
	private static void readMetadata(Cursor cursor, Map<Integer, String> target) {
		int index = cursor.getColumnIndexOrThrow("dev_metadata");
		if (!cursor.isNull(index)) {
			Object stored = DbUtils.deserialize(cursor.getBlob(index));
			if (stored instanceof Map) {
				target.putAll((Map<Integer, String>) stored);
			}
		}
	}

	// Query helpers, shared by the tables of this package

	static final Comparator<DataObject> ID_COMPARATOR = new Comparator<DataObject>() {
		@Override
		public int compare(DataObject lhs, DataObject rhs) {
			int left = lhs.id != null ? lhs.id : 0;
			int right = rhs.id != null ? rhs.id : 0;
			return left < right ? -1 : (left == right ? 0 : 1);
		}
	};

	/**
	 * ORDER BY clause for the order type. The favourite order needs the group_child join; without
	 * it the objects come in insertion order.
	 */
	private static String orderBy(DeviceOrderType orderType, boolean groupChildJoined) {
		DeviceOrderType order = orderType != null ? orderType : DeviceOrderType.NONE;
		if (order == DeviceOrderType.FAVORITE && !groupChildJoined) {
			order = DeviceOrderType.NONE;
		}
		return order.orderBy + ", data_object.object_name COLLATE NOCASE, data_object.id";
	}

	static String placeholders(int count) {
		StringBuilder builder = new StringBuilder(count * 2);
		for (int i = 0; i < count; i++) {
			builder.append(i == 0 ? "?" : ",?");
		}
		return builder.toString();
	}

	/** Escapes the LIKE wildcards with '\'. */
	static String escapeLike(String text) {
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	static List<DataObject> queryList(SQLiteDatabase db, String sql, String... args) {
		List<DataObject> result = new ArrayList<DataObject>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				result.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private static DataObject querySingle(SQLiteDatabase db, String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	static long count(SQLiteDatabase db, String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** Stores a date as epoch milliseconds (DbUtils.parseDate), a null date as NULL. */
	static void putDate(ContentValues values, String column, Date date) {
		if (date == null) {
			values.putNull(column);
		} else {
			values.put(column, DbUtils.parseDate(date));
		}
	}

	/** Reads a date column written by putDate: NULL gives null. */
	static Date readDate(Cursor cursor, String column) {
		int index = cursor.getColumnIndexOrThrow(column);
		return cursor.isNull(index) ? null : DbUtils.getDate(cursor, index);
	}

	static Integer readInteger(Cursor cursor, String column) {
		return DbUtils.getInteger(cursor, cursor.getColumnIndexOrThrow(column));
	}

	static Double readDouble(Cursor cursor, String column) {
		return DbUtils.getDouble(cursor, cursor.getColumnIndexOrThrow(column));
	}

	static int readInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	static String readString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	static boolean readBoolean(Cursor cursor, String column) {
		return DbUtils.getBoolean(cursor, cursor.getColumnIndexOrThrow(column));
	}
}
