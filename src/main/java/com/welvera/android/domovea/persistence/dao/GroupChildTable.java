package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.GroupChild;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the group_child table: the links from a group to its children, with the
 * child's position (child_order, used for the favourites, numbered from 0 without gaps).
 */
public class GroupChildTable {

	public static final String TABLE = "group_child";

	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS group_child_parent_idx ON group_child (parent_id, child_order)",
			"CREATE INDEX IF NOT EXISTS group_child_child_idx ON group_child (data_object_id)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS group_child_parent_idx",
			"DROP INDEX IF EXISTS group_child_child_idx"));

	private static final String WHERE_LINK = "parent_id = ? AND data_object_id = ?";

	public static void saveGroupChild(SQLiteDatabase db, int parentId, int childId, int order) {
		ContentValues values = new ContentValues();
		values.put("parent_id", parentId);
		values.put("data_object_id", childId);
		values.put("child_order", order);
		db.insertOrThrow(TABLE, null, values);
	}

	/**
	 * The link from the group to the child, null when there is none.
	 */
	public static GroupChild getGroupChild(SQLiteDatabase db, int parentId, int childId) {
		Cursor cursor = db.rawQuery("SELECT parent_id, data_object_id, child_order FROM group_child WHERE " + WHERE_LINK,
				new String[] { String.valueOf(parentId), String.valueOf(childId) });
		try {
			return cursor.moveToFirst() ? new GroupChild(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Every link of every house.
	 */
	public static List<GroupChild> getAllGroupChild(SQLiteDatabase db) {
		List<GroupChild> result = new ArrayList<GroupChild>();
		Cursor cursor = db.rawQuery("SELECT parent_id, data_object_id, child_order FROM group_child ORDER BY parent_id, child_order, rowid", null);
		try {
			while (cursor.moveToNext()) {
				result.add(new GroupChild(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public static void deleteGroupChild(SQLiteDatabase db, int parentId, int childId) {
		db.delete(TABLE, WHERE_LINK, new String[] { String.valueOf(parentId), String.valueOf(childId) });
	}

	/**
	 * Deletes the links of the house's objects (as child or as parent). To be called before the
	 * house's data objects are deleted.
	 */
	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		String[] args = { String.valueOf(serverId), String.valueOf(serverId) };
		db.delete(TABLE, "data_object_id IN (SELECT id FROM data_object WHERE fk_server_id = ?)"
				+ " OR parent_id IN (SELECT id FROM data_object WHERE fk_server_id = ?)", args);
	}

	/**
	 * Number of direct children of the group.
	 */
	public static int getChildNumber(SQLiteDatabase db, int parentId) {
		return (int) DataObjectTable.count(db, "SELECT COUNT(*) FROM group_child WHERE parent_id = ?", String.valueOf(parentId));
	}

	/**
	 * Highest position among the group's children, -1 when it has none (so the next position is
	 * always the result + 1).
	 */
	public static int getMaxOrder(SQLiteDatabase db, int parentId) {
		Cursor cursor = db.rawQuery("SELECT MAX(child_order) FROM group_child WHERE parent_id = ?",
				new String[] { String.valueOf(parentId) });
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Closes the gap at position order: every child placed after it moves up one place.
	 */
	public static void fillOrderPosition(SQLiteDatabase db, int parentId, int order) {
		db.execSQL("UPDATE group_child SET child_order = child_order - 1 WHERE parent_id = ? AND child_order > ?",
				new Object[] { parentId, order });
	}

	/**
	 * Opens a gap at position order: the child there and every child after it move down one
	 * place.
	 */
	public static void freeOrderPosition(SQLiteDatabase db, int parentId, int order) {
		db.execSQL("UPDATE group_child SET child_order = child_order + 1 WHERE parent_id = ? AND child_order >= ?",
				new Object[] { parentId, order });
	}

	/**
	 * Puts the child at position order in the group.
	 */
	public static void updatePosition(SQLiteDatabase db, int parentId, int childId, int order) {
		ContentValues values = new ContentValues();
		values.put("child_order", order);
		db.update(TABLE, values, WHERE_LINK, new String[] { String.valueOf(parentId), String.valueOf(childId) });
	}

	/**
	 * Server identifiers (identifier and item type) of the group's children, in position order.
	 */
	public static List<BaseIdentifier> getChildrenIdentifier(SQLiteDatabase db, int parentId) {
		List<BaseIdentifier> result = new ArrayList<BaseIdentifier>();
		Cursor cursor = db.rawQuery("SELECT data_object.object_id, data_object.object_type FROM group_child"
				+ " INNER JOIN data_object ON data_object.id = group_child.data_object_id"
				+ " WHERE group_child.parent_id = ? ORDER BY group_child.child_order, group_child.rowid",
				new String[] { String.valueOf(parentId) });
		try {
			while (cursor.moveToNext()) {
				result.add(new BaseIdentifier(cursor.getString(0), ItemTypeEnum.getById(cursor.getInt(1))));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Ids of every object under the group, at any depth, each once, the group itself excluded.
	 */
	public static List<Integer> getChildrenIdFromRoot(SQLiteDatabase db, int rootId) {
		List<Integer> result = new ArrayList<Integer>();
		Cursor cursor = db.rawQuery(DataObjectTable.DESCENDANTS_CTE + "SELECT id FROM descendant WHERE id <> ?",
				new String[] { String.valueOf(rootId), String.valueOf(rootId) });
		try {
			while (cursor.moveToNext()) {
				result.add(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
