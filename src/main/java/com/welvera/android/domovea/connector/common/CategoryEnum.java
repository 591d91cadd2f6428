package com.welvera.android.domovea.connector.common;

import com.welvera.android.domovea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Families the item types fall in (see {@link ItemTypeEnum#category}). Each category has three
 * sort keys, one per screen: the device category filter (order), the "add favorite by category"
 * list (favorite order) and the time program step list (action order). A null key leaves the
 * category out of that screen. The ordinal is stored (group metadata, saved filters), so new
 * constants go at the end.
 */
public enum CategoryEnum {
	/** Every category; only offered in the device filter, where it always comes first. */
	ALL(0, null, null, R.string.cat_all_key, R.drawable.category_all_grey),
	LIGHTNINGS(1, 1, 1, R.string.cat_lightnings_key, R.drawable.category_lightnings_grey),
	SHUTTER(2, 2, 2, R.string.cat_shutter_key, R.drawable.category_shutter_grey),
	HVAC(3, 3, 3, R.string.cat_hvac_key, R.drawable.category_hvac_grey),
	SECURITY(4, 4, 4, R.string.cat_security_key, R.drawable.category_security_grey),
	/** Technical alarms (smoke, flood, ... detectors). */
	SAFETY(5, 5, 5, R.string.cat_safety_key, R.drawable.category_safety_grey),
	/** Switched outputs and audio. */
	APPLIANCES(6, 6, 6, R.string.cat_appliances_key, R.drawable.category_appliances_grey),
	ENERGY_MANAGEMENT(7, 7, 7, R.string.cat_energy_management_key, R.drawable.category_energy_management_grey),
	/** Measuring sensors and weather stations. */
	SENSORS(8, 8, 8, R.string.cat_sensors_key, R.drawable.category_sensors_grey),
	/** Sequences and scenes. */
	SCENARIOS(9, 9, 9, R.string.cat_scenarios_key, R.drawable.category_scenarios_grey),
	/** Cameras: never a time program action. */
	CAMERAS(10, 10, null, R.string.cat_cameras_key, R.drawable.category_cameras_grey),
	/** House statuses: not group children, so not in the device filter. */
	HOUSE_STATUS(null, 11, 10, R.string.cat_house_status_key, R.drawable.category_house_status_grey),
	OTHERS(11, 12, 11, R.string.cat_others_key, R.drawable.category_others_grey),
	/** Groups are browsed, not filtered, added by category or programmed. */
	GROUPS(null, null, null, R.string.cat_groups_key, R.drawable.category_groups_grey);

	private final Integer order;
	private final Integer favoriteOrder;
	private final Integer actionOrder;
	private final int nameResourceId;
	private final int greyIconResId;

	CategoryEnum(Integer order, Integer favoriteOrder, Integer actionOrder, int nameResourceId, int greyIconResId) {
		this.order = order;
		this.favoriteOrder = favoriteOrder;
		this.actionOrder = actionOrder;
		this.nameResourceId = nameResourceId;
		this.greyIconResId = greyIconResId;
	}

	/** Rank in the device category filter, null when not offered there. */
	public Integer getOrder() {
		return order;
	}

	/** Rank in the "add favorite by category" list, null when not offered there. */
	public Integer getFavoriteOrder() {
		return favoriteOrder;
	}

	/** Rank of the category headers in a time program's step list, null when never shown. */
	public Integer getActionOrder() {
		return actionOrder;
	}

	/** String resource of the category name. */
	public int getNameResourceId() {
		return nameResourceId;
	}

	/** Drawable resource of the grey category icon. */
	public int getGreyIconResId() {
		return greyIconResId;
	}

	/**
	 * Categories of the given ordinals, in the same order; ordinals out of range are skipped. A
	 * null list gives null.
	 */
	public static List<CategoryEnum> fromOrdinalList(ArrayList<Integer> ordinals) {
		if (ordinals == null) {
			return null;
		}
		CategoryEnum[] all = values();
		List<CategoryEnum> categories = new ArrayList<CategoryEnum>(ordinals.size());
		for (Integer ordinal : ordinals) {
			if (ordinal != null && ordinal >= 0 && ordinal < all.length) {
				categories.add(all[ordinal]);
			}
		}
		return categories;
	}

	/**
	 * Ordinals of the given categories, in the same order, as an ArrayList (callers put it in a
	 * Bundle). A null list gives null.
	 */
	public static List<Integer> toOrdinalList(List<CategoryEnum> categories) {
		if (categories == null) {
			return null;
		}
		ArrayList<Integer> ordinals = new ArrayList<Integer>(categories.size());
		for (CategoryEnum category : categories) {
			ordinals.add(category.ordinal());
		}
		return ordinals;
	}
}
