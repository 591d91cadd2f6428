package com.welvera.android.domovea.services.items;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Preset;
import com.welvera.android.domovea.bo.RankedObject;
import com.welvera.android.domovea.bo.Sequence;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;

import java.util.List;
import java.util.Map;

/**
 * Read access to the items (groups, devices, cameras, sequences, house statuses) of the current
 * house, as stored in the local database.
 */
public interface ItemsService {

	/** All items of the current house. */
	List<DataObject> getDataObjectsByServer() throws NotConnectedException;

	/** Favorite root group of the current house, or its root group when it has none. */
	Group getFavoriteRoot() throws NotConnectedException;

	Group getRootGroup() throws NotConnectedException;

	List<DataObject> getDirectChildren(DataObject parent, List<Integer> dataObjectType,
			DeviceOrderType orderType);

	/** Item by database id, null for a null or unknown id. */
	DataObject getDataObjectById(Integer fkDataObjectId);

	/** Items found for the keys in the current house; keys without item are left out. */
	Map<DataObject.Key, DataObject> getDataObjectByKeys(List<DataObject.Key> keys);

	List<DataObject> getListByType(DeviceOrderType orderType, ItemTypeEnum... ItemTypeEnums);

	/** Same as getListByType, keeping only the items that are instances of clazz. */
	<T> List<T> getListByType(DeviceOrderType orderType, Class<T> clazz, ItemTypeEnum... types);

	/** Items whose normalized name matches, filtered by the current search filter. */
	List<DataObject> search(String name, int currentScreen);

	List<Preset> getCameraPresets(int cameraId);

	boolean isFavoriteListEmpty() throws NotConnectedException;

	boolean isMutable(Device device);

	boolean isCameraLive(Camera camera);

	List<DataObject> getFavoriteChildren(List<Integer> types) throws NotConnectedException;

	Camera getCameraByUrn(String identifier);

	Device getDeviceByUrn(String identifier);

	DataObject getDataObjectByUrn(String identifier, int type);

	List<DataObject> getEligibleFavorites(boolean onlyExlusionGroup, boolean isSimpleUser,
			int currentGroupIdAdd) throws NotConnectedException;

	/** All descendants of the group (root group when null), sorted by device order. */
	List<DataObject> getAllChildren(DataObject parentGroup);

	/** Descendants of the group at any depth, of the given types. */
	List<DataObject> getAllChildrenByType(DataObject parentGroup, ItemTypeEnum... itemTypes);

	Map<DataObject, List<Group>> getDirectParents(List<DataObject> childs, boolean excludeFavorites);

	List<Group> getDirectParents(DataObject child, boolean excludeFavorites);

	List<DataObject> getCameraList();

	List<DataObject> getTemperatureSensorList();

	List<DataObject> getSecurityDeviceList();

	List<DataObject> getEnergyDeviceList();

	List<DataObject> getDeviceWithMeasureList();

	Device getDefaultGlobalAlarmControl();

	boolean useSecurityCode(Device obj) throws NotConnectedException;

	boolean houseStatusExist(HouseStatusEnum houseStatus) throws NotConnectedException;

	/** Devices that keep a history of the given measure family. */
	List<DataObject> getMeasureList(MeasureHistoryType measureHistoryType);

	List<RankedObject<Group>> getAllRankedGroup() throws NotConnectedException;

	List<Sequence> getSequencesForOccurences(List<SequenceOccurence> sequenceOccurences)
			throws NotConnectedException;

	boolean hasSequences() throws NotConnectedException;

	boolean rgbPresetsCanBeChanged();

	List<Device> getEnergyDeviceListForGroup(Group group);

}
