/*
 * Reads the current house's items (devices, cameras, groups, sequences, camera presets) from the
 * local SQLite store and answers questions about what the active server connection allows. Almost
 * every method reads the current house or connector from the ServicesContext singleton, opens the
 * database through DatabaseManager, hands the query to a table helper, and calls closeDatabase in
 * a finally block so the close runs even when the query throws. Methods that need a house either
 * throw NotConnectedException or return an empty or null result when none is selected. Typed lists
 * such as cameras, energy meters and measure devices are built by calling getListByType with fixed
 * type sets, and the energy lists are re-sorted in memory by a weight comparator. Group trees are
 * expanded in two ways: by one query per nesting level, or by computing descendants in memory over
 * the whole group-child table.
 */
package com.welvera.android.domovea.services.items;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.GroupChild;
import com.welvera.android.domovea.bo.Preset;
import com.welvera.android.domovea.bo.RankedObject;
import com.welvera.android.domovea.bo.Sequence;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.persistence.DatabaseManager;
import com.welvera.android.domovea.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.persistence.dao.PresetTable;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.settings.SearchFilter;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.utils.text.TextHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instance state is only the two constructor arguments; house and connector are read from
 * ServicesContext on every call, so results follow whichever house and connector are current at
 * that moment.
 */
public class ItemsServiceImpl implements ItemsService {

  private static final String TAG = ItemsServiceImpl.class.getSimpleName();

  /**
   * Fixed type set for getDeviceWithMeasureList and therefore getMeasureList: the six temperature
   * and thermostat types used by getTemperatureSensorList, plus wind, humidity, CO2, luminosity,
   * meter and power types. ELECTRICAL_TARIFF is not included, unlike in getEnergyDeviceList.
   */
  public static final ItemTypeEnum[] MEASURE_TYPES = {
      ItemTypeEnum.TEMPERATURE_SENSOR, ItemTypeEnum.WEATHER_STATION,
      ItemTypeEnum.HEATING_COOLING_THERMOSTAT, ItemTypeEnum.THERMOSTAT,
      ItemTypeEnum.MIXED_COMMAND_THERMOSTAT, ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE,
      ItemTypeEnum.WIND_SPEED_SENSOR, ItemTypeEnum.HUMIDITY_SENSOR, ItemTypeEnum.CO2_SENSOR,
      ItemTypeEnum.LUMINOSITY_SENSOR, ItemTypeEnum.ELECTRIC_METER,
      ItemTypeEnum.ELECTRICAL_ENERGY, ItemTypeEnum.PRODUCTION_ELECTRIC_METER,
      ItemTypeEnum.PULSE_ELECTRIC_METER, ItemTypeEnum.SUB_ELECTRIC_METER,
      ItemTypeEnum.WATER_METER, ItemTypeEnum.GAS_METER, ItemTypeEnum.MIXED_ELECTRIC_METER,
      ItemTypeEnum.ELECTRICAL_POWER
  };

  /**
   * Shared by getEnergyDeviceList and getEnergyDeviceListForGroup. The Collator is created once,
   * when the class is initialized, so a later change of default locale does not change the name
   * order.
   */
  private static Comparator<DataObject> energyDeviceComparator = new Comparator<DataObject>() {
    private Collator collator = Collator.getInstance();

    @Override
    public int compare(DataObject lhs, DataObject rhs) {
      // Items are ordered by descending weight: electric types, then water, then gas, then
      // everything else. Items of equal weight are ordered by name with the default-locale
      // Collator. Negation is safe because Integer.compareTo returns only -1, 0 or 1.
      int result = -getTypeWeight(lhs).compareTo(getTypeWeight(rhs));
      return result != 0 ? result : collator.compare(lhs.objectName, rhs.objectName);
    }

    // Maps an item type to a sort weight. For example, ELECTRIC_METER (3) against GAS_METER (1):
    // compareTo gives 1, which is negated to -1, so the electric meter sorts first. Types outside
    // the switch, such as ELECTRICAL_TARIFF, get 0 and sort last.
    private Integer getTypeWeight(DataObject dataObject) {
      Integer weight;
      switch (ItemTypeEnum.getById(dataObject.objectType)) {
        case ELECTRICAL_ENERGY:
        case ELECTRICAL_POWER:
        case ELECTRIC_METER:
        case PRODUCTION_ELECTRIC_METER:
        case SUB_ELECTRIC_METER:
        case PULSE_ELECTRIC_METER:
        case MIXED_ELECTRIC_METER:
          weight = 3;
          break;
        case WATER_METER:
          weight = 2;
          break;
        case GAS_METER:
          weight = 1;
          break;
        default:
          weight = 0;
          break;
      }
      return weight;
    }
  };

  /**
   * Object-type codes passed to getDirectChildren by the recursive getAllChildren. Codes 4, 5 and
   * 2 are the same values this class passes to getByUrn for devices, cameras and sequences. The
   * list is mutable but is filled only in the static block below.
   */
  private static final List<Integer> ALL_TYPES_BUT_STATUS = new ArrayList<>();

  static {
    ALL_TYPES_BUT_STATUS.add(1);
    ALL_TYPES_BUT_STATUS.add(4);
    ALL_TYPES_BUT_STATUS.add(5);
    ALL_TYPES_BUT_STATUS.add(2);
  }

  private final Context context;
  private final SettingsService settingsService;

  /**
   * Stores its collaborators only; no database or connection work happens until a method is
   * called.
   */
  public ItemsServiceImpl(Context context, SettingsService settingsService) {
    this.context = context;
    this.settingsService = settingsService;
  }

  /**
   * Returns every stored item of the current house in one query. The initial empty list is always
   * replaced, because a missing house throws before the query runs.
   */
  @Override
  public List<DataObject> getDataObjectsByServer() throws NotConnectedException {
    List<DataObject> returnList = new ArrayList<>();
    Server server = ServicesContext.getInstance().currentHouse;
    if (server == null) {
      throw new NotConnectedException();
    }
    SQLiteDatabase db;
    try {
      db = DatabaseManager.getInstance().openDatabase();
      returnList = DataObjectTable.getListByServer(db, server.id);
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    return returnList;
  }

  /**
   * Falls back to the house's root group when no favorite root is stored. As a result,
   * isFavoriteListEmpty, getFavoriteChildren and getEligibleFavorites work on the root group in
   * that case. It returns null only if both lookups find nothing.
   */
  @Override
  public Group getFavoriteRoot() throws NotConnectedException {
    Group groupChild;
    SQLiteDatabase db;
    Server server = ServicesContext.getInstance().currentHouse;
    if (server == null) {
      throw new NotConnectedException();
    }
    try {
      db = DatabaseManager.getInstance().openDatabase();

      groupChild = DataObjectTable.getFavoriteRoot(db, server.id);
      if (groupChild == null) {
        groupChild = DataObjectTable.getRootGroup(db, server.id);
      }
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    return groupChild;
  }

  /**
   * Also used by the private getAllChildren to resolve a null parent to the top of the tree.
   */
  @Override
  public Group getRootGroup() throws NotConnectedException {
    Group groupChild;
    SQLiteDatabase db;
    Server server = ServicesContext.getInstance().currentHouse;
    if (server == null) {
      throw new NotConnectedException();
    }
    try {
      db = DatabaseManager.getInstance().openDatabase();
      groupChild = DataObjectTable.getRootGroup(db, server.id);
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    return groupChild;
  }

  /**
   * A null parent gives the immutable Collections.emptyList() without opening the database, so
   * callers must not add to the result.
   */
  @Override
  public List<DataObject> getDirectChildren(DataObject parent, List<Integer> dataObjectType,
                                            DeviceOrderType orderType) {
    List<DataObject> returnList = Collections.emptyList();
    if (parent != null) {
      SQLiteDatabase db;
      try {
        db = DatabaseManager.getInstance().openDatabase();
        returnList =
            DataObjectTable.getDirectChildren(db, parent.id, dataObjectType,
                orderType);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return returnList;
  }

  /**
   * A null id returns null at once without opening the database.
   */
  @Override
  public DataObject getDataObjectById(Integer fkDataObjectId) {
    DataObject returnValue = null;
    if (fkDataObjectId == null) {
      returnValue = null;
    } else {
      SQLiteDatabase db;
      try {
        db = DatabaseManager.getInstance().openDatabase();
        returnValue = DataObjectTable.getDataObjectById(db, fkDataObjectId);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return returnValue;
  }

  /**
   * Looks up all keys inside one database open. Keys with no stored object are left out of the map
   * rather than mapped to null. With no current house the result is an empty but modifiable map.
   */
  @Override
  public Map<DataObject.Key, DataObject> getDataObjectByKeys(List<DataObject.Key> keys) {
    Map<DataObject.Key, DataObject> result = new HashMap<>();
    SQLiteDatabase db;
    Server server = ServicesContext.getInstance().currentHouse;
    if (server != null) {
      try {
        db = DatabaseManager.getInstance().openDatabase();
        for (DataObject.Key key : keys) {
          DataObject obj = DataObjectTable.getByUrn(db, key.dataObjectId, key.dataObjectType,
              server.id);
          if (obj != null) {
            result.put(key, obj);
          }
        }
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return result;

  }

  /**
   * Opens the database even when the types are null or no house is selected; in those cases it
   * returns the immutable empty list.
   */
  @Override
  public List<DataObject> getListByType(DeviceOrderType orderType,
                                        ItemTypeEnum... ItemTypeEnums) {
    SQLiteDatabase db;
    List<DataObject> returnList = Collections.emptyList();
    try {
      db = DatabaseManager.getInstance().openDatabase();
      if ((ItemTypeEnums != null) && (ServicesContext.getInstance().currentHouse != null)) {
        returnList =
            DataObjectTable.getListByTypes(db, ServicesContext.getInstance().currentHouse.id, orderType, ItemTypeEnums);
      }
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    return returnList;
  }

  /**
   * Filters the untyped result by runtime class, so subclasses of clazz are kept and objects of
   * other classes are dropped silently. The output is always a new modifiable list, even when
   * nothing matches.
   */
  @Override
  public <T> List<T> getListByType(DeviceOrderType orderType,
                                   Class<T> clazz,
                                   ItemTypeEnum... types) {
    List<T> returnList = new ArrayList<>();
    for (DataObject dataObject : getListByType(orderType, types)) {
      if (clazz.isAssignableFrom(dataObject.getClass())) {
        returnList.add(clazz.cast(dataObject));
      }
    }
    return returnList;
  }

  /**
   * The search text is normalized with TextHelper, and the current search filter is read from
   * SettingsService on each call, so filter changes apply to the next search. With no house the
   * result is an empty modifiable list.
   */
  @Override
  public List<DataObject> search(String name, int currentScreen) {
    SQLiteDatabase db;
    List<DataObject> returnList = new ArrayList<>();
    if (ServicesContext.getInstance().currentHouse != null) {
      String normalizedSearchString = TextHelper.normalize(name);
      SearchFilter currentFilter = settingsService.getCurrentSearchFilter();

      try {
        db = DatabaseManager.getInstance().openDatabase();
        returnList =
            DataObjectTable.search(db, normalizedSearchString,
                ServicesContext.getInstance().currentHouse.id, currentFilter,
                currentScreen);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return returnList;
  }

  /**
   * A current house is required, but the query itself is keyed only by cameraId.
   */
  @Override
  public List<Preset> getCameraPresets(int cameraId) {
    SQLiteDatabase db;
    List<Preset> returnList = Collections.emptyList();
    if (ServicesContext.getInstance().currentHouse != null) {
      try {
        db = DatabaseManager.getInstance().openDatabase();
        returnList = PresetTable.getByCameraId(db, cameraId);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return returnList;
  }

  /**
   * Makes two separate database opens: one inside getFavoriteRoot and one for the count. If the
   * root-group fallback was used, it counts the root group's children instead of favorites.
   */
  @Override
  public boolean isFavoriteListEmpty() throws NotConnectedException {
    int itemNumber;
    Group favoriteRoot = getFavoriteRoot();
    if (favoriteRoot == null) {
      return true;
    }
    SQLiteDatabase db;
    try {
      db = DatabaseManager.getInstance().openDatabase();

      itemNumber = GroupChildTable.getChildNumber(db, favoriteRoot.id);

    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    return itemNumber == 0;
  }

  /**
   * Returns true only for an AUDIO_ZONE on a LOCAL_ICE connection. Because && short-circuits,
   * currentConnector is read only for audio zones and must be set in that case.
   */
  @Override
  public boolean isMutable(Device device) {
    boolean isMutable = false;
    if ((ItemTypeEnum.getById(device.objectType) == ItemTypeEnum.AUDIO_ZONE)
        && (ServicesContext.getInstance().currentConnector.getServerType() == ServerType.LOCAL_ICE)) {
      isMutable = true;
    }
    return isMutable;
  }

  /**
   * The result depends only on the connection type; it requires currentConnector to be set.
   */
  @Override
  public boolean isCameraLive(Camera camera) {
    return (ServicesContext.getInstance().currentConnector.getServerType() == ServerType.LOCAL_ICE);
  }

  /**
   * Favorites come back in the FAVORITE order that getDirectChildren applies, restricted to the
   * given object types.
   */
  @Override
  public List<DataObject> getFavoriteChildren(List<Integer> types) throws NotConnectedException {
    List<DataObject> returnList = Collections.emptyList();
    Group favorite = getFavoriteRoot();
    if (favorite != null) {
      SQLiteDatabase db;
      try {
        db = DatabaseManager.getInstance().openDatabase();
        returnList =
            DataObjectTable.getDirectChildren(db, favorite.id, types,
                DeviceOrderType.FAVORITE);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return returnList;
  }

  /**
   * Type code 5 is looked up and cast to Camera. The result is null when no house is selected or
   * nothing matches.
   */
  @Override
  public Camera getCameraByUrn(String identifier) {
    Camera result = null;
    SQLiteDatabase db;
    Server server = ServicesContext.getInstance().currentHouse;
    if (server != null) {
      try {
        db = DatabaseManager.getInstance().openDatabase();
        result = (Camera) DataObjectTable.getByUrn(db, identifier, 5, server.id);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return result;
  }

  /**
   * Same lookup as getCameraByUrn, with type code 4 and a Device cast.
   */
  @Override
  public Device getDeviceByUrn(String identifier) {
    Device result = null;
    SQLiteDatabase db;
    Server server = ServicesContext.getInstance().currentHouse;
    if (server != null) {
      try {
        db = DatabaseManager.getInstance().openDatabase();
        result = (Device) DataObjectTable.getByUrn(db, identifier, 4, server.id);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return result;
  }

  @Override
  public DataObject getDataObjectByUrn(String identifier, int type) {
    DataObject result = null;
    SQLiteDatabase db;
    Server server = ServicesContext.getInstance().currentHouse;
    if (server != null) {
      try {
        db = DatabaseManager.getInstance().openDatabase();
        result = DataObjectTable.getByUrn(db, identifier, type, server.id);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return result;
  }

  /**
   * Passes the favorite group's own fkServerId rather than the current house id to the query.
   */
  @Override
  public List<DataObject> getEligibleFavorites(boolean onlyExlusionGroup, boolean isSimpleUser,
                                               int currentGroupIdAdd) throws NotConnectedException {
    List<DataObject> returnList = Collections.emptyList();
    Group favoriteGroup = getFavoriteRoot();
    if (favoriteGroup != null) {
      SQLiteDatabase db;
      try {
        db = DatabaseManager.getInstance().openDatabase();
        returnList =
            DataObjectTable.getEligibleFavorites(db, favoriteGroup.id,
                favoriteGroup.fkServerId, onlyExlusionGroup, isSimpleUser,
                currentGroupIdAdd);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return returnList;
  }

  /**
   * Collects descendants level by level into a LinkedHashSet, then copies them into a list and
   * sorts by deviceOrder ascending. Collections.sort is stable, so items with equal deviceOrder
   * keep discovery order: a group's direct children come before the contents of its sub-groups.
   */
  @Override
  public List<DataObject> getAllChildren(final DataObject parentGroup) {
    List<DataObject> resultList = Collections.emptyList();
    SQLiteDatabase db;

    try {
      db = DatabaseManager.getInstance().openDatabase();

      resultList = new ArrayList<>(getAllChildren(db, parentGroup));

      // order by order number
      Collections.sort(resultList, new Comparator<DataObject>() {
        @Override
        public int compare(DataObject lhs, DataObject rhs) {
          int result;
          if (lhs.deviceOrder == rhs.deviceOrder) {
            result = 0;
          } else if (lhs.deviceOrder < rhs.deviceOrder) {
            result = -1;
          } else {
            result = 1;
          }
          return result;
        }
      });
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    return resultList;
  }

  /**
   * Runs one getDirectChildren query per group visited, so the recursion depth equals the nesting
   * depth. A null parent means the root group. If no house is connected, the exception is printed,
   * parentId stays 0, and the query runs with parent id 0. The LinkedHashSet drops repeats by
   * equals and hashCode when an item appears in several groups.
   */
  private Set<DataObject> getAllChildren(SQLiteDatabase db, DataObject parentGroup) {
    Set<DataObject> resultList = new LinkedHashSet<>();
    int parentId = 0;
    try {
      if (parentGroup == null) {
        parentId = getRootGroup().id;
      } else {
        parentId = parentGroup.id;
      }
    } catch (NotConnectedException e) {
      e.printStackTrace();
    }
    List<DataObject> tempList =
        DataObjectTable.getDirectChildren(db, parentId, ALL_TYPES_BUT_STATUS,
            DeviceOrderType.NONE);
    resultList.addAll(tempList);
    for (DataObject obj : tempList) {
      // recurse into sub-groups
      if (obj.dataObjectType == DataObject.TYPE_GROUP) {
        resultList.addAll(getAllChildren(db, (Group) obj));
      }
    }

    return resultList;
  }

  /**
   * Loads the entire group-child table, works out every descendant id in memory with getChilds,
   * then fetches the matching items in one query filtered by type. parentGroup must not be null,
   * since its id is read directly.
   */
  @Override
  public List<DataObject> getAllChildrenByType(final DataObject parentGroup,
                                               ItemTypeEnum... itemTypes) {

    List<DataObject> result = Collections.emptyList();
    SQLiteDatabase db;
    try {
      db = DatabaseManager.getInstance().openDatabase();
      // getChilds removes entries from this list as it consumes them, so it must be modifiable and
      // must not be reused afterwards.
      List<GroupChild> groupChilds = GroupChildTable.getAllGroupChild(db);
      List<Integer> childs = getChilds(groupChilds, parentGroup.id);
      result = DataObjectTable.getListByIdAndTypes(db, childs, itemTypes);
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    return result;
  }

  /**
   * The parent lists in the returned map are edited in place when favorites are excluded, so
   * getDirectParents must return modifiable lists. With no current house, nothing is filtered.
   */
  @Override
  public Map<DataObject, List<Group>> getDirectParents(List<DataObject> childs,
                                                       boolean excludeFavorites) {
    SQLiteDatabase db;
    Map<DataObject, List<Group>> result = new HashMap<>();
    try {
      db = DatabaseManager.getInstance().openDatabase();
      result = DataObjectTable.getDirectParents(db, childs);
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    if (excludeFavorites) {
      if (ServicesContext.getInstance().currentHouse != null) {
        int favoriteRootId = ServicesContext.getInstance().currentHouse.fkFavoriteRoot;
        for (List<Group> groups : result.values()) {
          Iterator<Group> iterator = groups.iterator();
          while (iterator.hasNext()) {
            Group group = iterator.next();
            // Only the first group per child whose id matches the house's favorite root is
            // removed.
            if (group.id == favoriteRootId) {
              // Removing through the list rather than the iterator is a structural change; the
              // break stops iteration right away so iterator.next() is never called again, which
              // would throw ConcurrentModificationException.
              groups.remove(group);
              break;
            }
          }
        }
      }
    }
    return result;

  }

  /**
   * Wraps the single child in a list and reuses the bulk lookup. It returns null when the map has
   * no entry for the child.
   */
  @Override
  public List<Group> getDirectParents(DataObject child, boolean excludeFavorites) {
    List<DataObject> childs = Collections.singletonList(child);
    Map<DataObject, List<Group>> parentsMap = getDirectParents(childs, excludeFavorites);
    return parentsMap.get(child);
  }

  /**
   * Computes all transitive descendants by repeated passes until a pass adds nothing. Example:
   * links 10→20, 20→30, 99→40 with parent 10. Pass one adds 20, then 30, since 20 is already
   * present when the second link is checked. Pass two adds nothing and the loop stops. Removing 10
   * leaves [20, 30]. Consumed links are removed from the input, so later passes scan fewer
   * entries. An object reached through two groups appears twice in the result.
   */
  private List<Integer> getChilds(List<GroupChild> groupChilds,
                                  Integer parentId) {
    List<Integer> result = new ArrayList<>(groupChilds.size());
    // The parent seeds the set of known ids so that its direct links match on the first pass.
    result.add(parentId);
    int lastResultSize;
    do {
      lastResultSize = result.size();
      Iterator<GroupChild> iter = groupChilds.iterator();
      while (iter.hasNext()) {
        GroupChild groupChild = iter.next();
        if (result.contains(groupChild.parentId)) {
          result.add(groupChild.businessObjectId);
          iter.remove();
        }
      }
    } while (result.size() != lastResultSize);
    // parentId is an Integer, so this calls remove(Object) and deletes the first occurrence of the
    // id, not the element at that index.
    result.remove(parentId); // exclude parent from results

    return result;
  }

  /**
   * Cameras come back in the CAMERA order applied by the table query.
   */
  @Override
  public List<DataObject> getCameraList() {
    return getListByType(DeviceOrderType.CAMERA, ItemTypeEnum.IP_CAMERA,
        ItemTypeEnum.PTZ_CAMERA);
  }

  /**
   * No ordering is applied (NONE); this uses the same six temperature types that start
   * MEASURE_TYPES.
   */
  @Override
  public List<DataObject> getTemperatureSensorList() {
    return getListByType(DeviceOrderType.NONE, ItemTypeEnum.TEMPERATURE_SENSOR,
        ItemTypeEnum.WEATHER_STATION, ItemTypeEnum.HEATING_COOLING_THERMOSTAT, ItemTypeEnum.THERMOSTAT,
        ItemTypeEnum.MIXED_COMMAND_THERMOSTAT, ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE);
  }

  @Override
  public List<DataObject> getSecurityDeviceList() {
    return getListByType(DeviceOrderType.NONE,
        ItemTypeEnum.ALARM_CONTROL, ItemTypeEnum.ALARM_ZONE,
        ItemTypeEnum.ALARM_SENSOR, ItemTypeEnum.GLOBAL_ALARM_CONTROL);
  }

  /**
   * The DEVICE order from the query is replaced by energyDeviceComparator: electric types first,
   * then water, then gas, then ELECTRICAL_TARIFF with weight 0. Ties are ordered by name.
   */
  @Override
  public List<DataObject> getEnergyDeviceList() {
    List<DataObject> returnList = getListByType(DeviceOrderType.DEVICE,
        ItemTypeEnum.ELECTRIC_METER, ItemTypeEnum.ELECTRICAL_ENERGY, ItemTypeEnum.ELECTRICAL_POWER,
        ItemTypeEnum.ELECTRICAL_TARIFF, ItemTypeEnum.MIXED_ELECTRIC_METER, ItemTypeEnum.PRODUCTION_ELECTRIC_METER,
        ItemTypeEnum.PULSE_ELECTRIC_METER, ItemTypeEnum.SUB_ELECTRIC_METER, ItemTypeEnum.WATER_METER,
        ItemTypeEnum.GAS_METER);
    Collections.sort(returnList, energyDeviceComparator);
    return returnList;
  }

  @Override
  public List<DataObject> getDeviceWithMeasureList() {
    // The MEASURE_TYPES array is passed directly as the varargs parameter.
    return getListByType(DeviceOrderType.NONE, MEASURE_TYPES);
  }

  /**
   * Returns the first global alarm control in the unordered (NONE) list, or null if there is none.
   */
  @Override
  public Device getDefaultGlobalAlarmControl() {
    List<Device> alarmControlList = getListByType(DeviceOrderType.NONE, Device.class,
        ItemTypeEnum.GLOBAL_ALARM_CONTROL);
    return alarmControlList.size() > 0 ? alarmControlList.get(0) : null;
  }

  /**
   * A WEB connection always needs a security code. Otherwise the code is needed only if the
   * device's SECURITY_CODE_SCOPE metadata equals "LocalAndRemote". Calling equals on the literal
   * makes a missing entry give false. obj.metadata must be non-null whenever the connection is not
   * WEB.
   */
  @Override
  public boolean useSecurityCode(Device obj) throws NotConnectedException {
    ServerConnector connector = ServicesContext.getInstance().currentConnector;
    if (connector == null) {
      throw new NotConnectedException();
    }
    return connector.getServerType() == ServerType.WEB || "LocalAndRemote".equals(obj.metadata.get(MetadataEnum.SECURITY_CODE_SCOPE.id));
  }

  /**
   * A null status returns false without checking the connection; any other status requires a
   * current house.
   */
  @Override
  public boolean houseStatusExist(HouseStatusEnum houseStatus) throws NotConnectedException {
    boolean exists = false;
    SQLiteDatabase db;
    if (houseStatus != null) {
      Server house = ServicesContext.getInstance().currentHouse;
      if (house == null) {
        throw new NotConnectedException();
      }
      try {
        db = DatabaseManager.getInstance().openDatabase();
        exists = DataObjectTable.houseStatusExists(db, house.id, houseStatus.id);
      } finally {
        DatabaseManager.getInstance().closeDatabase();
      }
    }
    return exists;
  }

  /**
   * Filters the measure-capable types down to Device instances that hold history for the requested
   * measure type, keeping the query's order.
   */
  @Override
  public List<DataObject> getMeasureList(MeasureHistoryType measureHistoryType) {
    List<DataObject> measureDevices = new ArrayList<>();
    List<DataObject> temperatureDevices = getDeviceWithMeasureList();
    for (DataObject dataObject : temperatureDevices) {
      if ((dataObject instanceof Device)
          && (((Device) dataObject).hasMeasureHistory(measureHistoryType))) {
        measureDevices.add(dataObject);
      }
    }
    return measureDevices;
  }

  /**
   * A missing root group is also reported as NotConnectedException. Because that throw happens
   * inside the try, the database is still closed.
   */
  @Override
  public List<RankedObject<Group>> getAllRankedGroup() throws NotConnectedException {
    Log.d(TAG, "Start getAllRankedGroup");
    List<RankedObject<Group>> resultList;
    List<Integer> idList = new ArrayList<>();
    Server house = ServicesContext.getInstance().currentHouse;
    if (house == null) {
      throw new NotConnectedException();
    }
    SQLiteDatabase db;
    try {
      db = DatabaseManager.getInstance().openDatabase();

      Group group = DataObjectTable.getRootGroup(db, house.id);
      if (group == null) {
        throw new NotConnectedException();
      }
      idList = GroupChildTable.getChildrenIdFromRoot(db, group.id);
      resultList = DataObjectTable.getGroupChildrenOrderedForMenu(db, idList);
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    Log.d(TAG, "Stop getAllRankedGroup");
    return resultList;
  }

  /**
   * Resolves every occurrence to an identifier through the connector before opening the database,
   * so the database is not held during connector calls. The output has the same size and order as
   * the input, and lookups with type code 2 that find nothing appear as null elements.
   */
  @Override
  public List<Sequence> getSequencesForOccurences(List<SequenceOccurence> sequenceOccurences) throws NotConnectedException {
    ServerConnector connector = ServicesContext.getInstance().currentConnector;
    Server server = ServicesContext.getInstance().currentHouse;
    if (connector == null || server == null) {
      throw new NotConnectedException();
    }
    List<BaseIdentifier> sequenceIdList = new ArrayList<>();
    for (SequenceOccurence sequenceOccurence : sequenceOccurences) {
      sequenceIdList.add(connector.getSequenceIdForOccurence(sequenceOccurence));
    }

    List<Sequence> resultList = new ArrayList<>();
    SQLiteDatabase db;
    try {
      db = DatabaseManager.getInstance().openDatabase();
      for (BaseIdentifier id : sequenceIdList) {
        resultList.add((Sequence) DataObjectTable.getByUrn(db, id.objectIdentifier, 2, server.id));
      }
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
    return resultList;
  }

  /**
   * The value is returned from inside the try; the finally block still closes the database before
   * the caller receives it.
   */
  @Override
  public boolean hasSequences() throws NotConnectedException {
    Server house = ServicesContext.getInstance().currentHouse;
    if (house == null) {
      throw new NotConnectedException();
    }
    SQLiteDatabase db;
    try {
      db = DatabaseManager.getInstance().openDatabase();
      return DataObjectTable.hasSequences(db, house.id);
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }

  }

  /**
   * True only for a LOCAL_ICE connection; currentConnector must be set.
   */
  @Override
  public boolean rgbPresetsCanBeChanged() {
    ServerConnector connector = ServicesContext.getInstance().currentConnector;
    return connector.getServerType() == ServerType.LOCAL_ICE;
  }

  /**
   * Same meter set as getEnergyDeviceList but without ELECTRICAL_TARIFF, searched through all
   * descendants of the group.
   */
  @Override
  public List<Device> getEnergyDeviceListForGroup(Group group) {
    List<DataObject> deviceList = getAllChildrenByType(group,
        ItemTypeEnum.ELECTRIC_METER, ItemTypeEnum.ELECTRICAL_ENERGY, ItemTypeEnum.ELECTRICAL_POWER,
        ItemTypeEnum.PRODUCTION_ELECTRIC_METER, ItemTypeEnum.SUB_ELECTRIC_METER, ItemTypeEnum.PULSE_ELECTRIC_METER,
        ItemTypeEnum.MIXED_ELECTRIC_METER, ItemTypeEnum.WATER_METER, ItemTypeEnum.GAS_METER);
    // An unchecked cast through List<?>: no element is checked, so a non-Device element would fail
    // only when read as a Device. The sort below works in place, so the list from
    // getListByIdAndTypes must be modifiable.
    List<Device> result = (List<Device>) (List<?>) deviceList;
    Collections.sort(result, energyDeviceComparator);
    return result;
  }

}
