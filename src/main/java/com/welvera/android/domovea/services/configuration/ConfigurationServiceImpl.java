/*
 * Replaces a server's locally stored house configuration with the one fetched from the current
 * connector, and can delete it or initialise the database. loadHouseConfiguration first records
 * the old favorites and default objects, then calls removeHouseConfiguration with energy history
 * kept. It inserts tariffs, groups and their hierarchy links, devices, sequences, cameras with
 * presets and house statuses, and builds per-group metadata in memory. dispatchGroupsMetadata and
 * dispatchGroupsCategories then push that metadata up the group tree before it is saved. Last,
 * favorites and defaults are re-resolved against the new rows and the server row is updated.
 */
package com.welvera.android.domovea.services.configuration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.HouseStatus;
import com.welvera.android.domovea.bo.Preset;
import com.welvera.android.domovea.bo.Sequence;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.common.Result;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.persistence.DatabaseOpenHelper;
import com.welvera.android.domovea.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.persistence.dao.MeasureEnergyHistoryTable;
import com.welvera.android.domovea.persistence.dao.MeasureHistoryTable;
import com.welvera.android.domovea.persistence.dao.PresetTable;
import com.welvera.android.domovea.persistence.dao.ProfilePropertiesTable;
import com.welvera.android.domovea.persistence.dao.ServerTable;
import com.welvera.android.domovea.persistence.dao.SubscriptionHistoryTable;
import com.welvera.android.domovea.persistence.dao.TariffTable;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.multienergy.utils.EnergyUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the configuration service interface
 *
 */
public class ConfigurationServiceImpl implements ConfigurationService {
    private static final String TAG = ConfigurationServiceImpl.class.getSimpleName();
    /**
     * Used to resolve localized strings for default names and to build the database helper in
     * initDatabase.
     */
    private final Context context;

    public ConfigurationServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void removeHouseConfiguration(Server server, SQLiteDatabase db) {
        // The public removal also deletes the server's energy history; only the private overload
        // can keep it.
        removeHouseConfiguration(server, db, true);
    }

    /**
     * Deletes every per-server table for this server id; a server without an id is left untouched.
     * loadHouseConfiguration passes false so energy history survives a reload, unless a tariff
     * version change has already cleared it.
     */
    private void removeHouseConfiguration(Server server, SQLiteDatabase db, boolean removeEnergyHistory) {
        Integer serverId = server.id;
        if (serverId != null) {
            PresetTable.deleteByServer(db, serverId);
            GroupChildTable.deleteByServer(db, serverId);
            DataObjectTable.deleteByServer(db, serverId);
            MeasureHistoryTable.deleteByServer(db, serverId);
            ProfilePropertiesTable.deleteByServer(db, serverId);
            TariffTable.deleteByServer(db, serverId);
            ServerTable.cleanGroups(db, serverId);
            if (removeEnergyHistory) {
                MeasureEnergyHistoryTable.deleteByServer(db, serverId);
            }
            SubscriptionHistoryTable.deleteByServer(db, serverId);
        }
    }

    @Override
    public Result loadHouseConfiguration(Server server, SQLiteDatabase db) throws NotConnectedException {
        Log.i(TAG, "Begin house configuration load");
        // A missing connector fails before any database row is touched, so the stored
        // configuration stays as it was.
        ServerConnector connector = ServicesContext.getInstance().currentConnector;
        if (connector == null) {
            throw new NotConnectedException();
        }
        // A null result from the connector is treated like a lost connection; the throw also
        // happens before anything is deleted.
        HouseConfigurationData datas = connector.getHouseConfiguration(server.serverGUID);
        if (datas == null) {
            throw new NotConnectedException();
        }
        server.customConfigurationnVersion = datas.customConfiguration;
        // Only a non-null version that differs from the stored one clears energy history. For
        // example, stored "3" and received "4" deletes the history and stores "4". A null version
        // from the server keeps both the history and the stored version.
        if (datas.tariffVersion != null && !datas.tariffVersion.equals(server.tariffVersion)) {
            MeasureEnergyHistoryTable.deleteByServer(db, server.id);
            server.tariffVersion = datas.tariffVersion;
        }
        Log.i(TAG, "Begin favorite save");
        // Old favorite root, default group, thermostat and weather station are loaded before
        // removal, because removal deletes those rows. The new rows are later matched back to them
        // through their BaseIdentifier.
        Group oldFavoriteGroup = server.fkFavoriteRoot != null ? DataObjectTable.getGroup(db, server.fkFavoriteRoot) : null;
        Group oldDefaultGroup = server.fkDefaultGroup != null ? DataObjectTable.getGroup(db, server.fkDefaultGroup) : null;
        Device oldDefaultTemperature = (Device) (server.fkDefaultThermostat != null ? DataObjectTable.getDataObjectById(db, server.fkDefaultThermostat) : null);
        Device oldDefaultWeatherStation = (Device) (server.fkDefaultWeatherStation != null ? DataObjectTable.getDataObjectById(db, server.fkDefaultWeatherStation) : null);
        // Fallback defaults: the id of the first matching device saved from the new configuration,
        // used when an old default can't be found again.
        Integer tmpDefaultThermostatId = null;
        Integer tmpDefaultWeatherStationId = null;
        List<BaseIdentifier> favoriteList;
        // Identifiers of the old favorites, in stored order; empty when the server had no favorite
        // root.
        if (oldFavoriteGroup != null) {
            favoriteList = GroupChildTable.getChildrenIdentifier(db, oldFavoriteGroup.id);
        } else {
            favoriteList = Collections.emptyList();
        }
        Log.i(TAG, "End favorite save");
        Log.i(TAG, "Begin old config removing");
        // Energy history is kept (false) so a reload under the same tariff version doesn't lose
        // it.
        removeHouseConfiguration(server, db, false);
        Log.i(TAG, "End old config removing");
        if (datas == null) {
            throw new IllegalStateException("Can't wrap configuration");
        }
        Log.i(TAG, "Begin tariff save");
        if (datas.tariffList != null) {
            for (Tariff tariff : datas.tariffList) {
                tariff.fkServerId = server.id;
                // These five server-side tariff names are replaced by the localized default tariff
                // name before insert; any other name is stored as received.
                if ("TARIFFCONSO".equals(tariff.name) || "TARIFFPROD".equals(tariff.name) || "TARIFFWATER".equals(tariff.name) || "TARIFFGAS".equals(tariff.name) || "TARIFFWATERPROD".equals(tariff.name)) {
                    tariff.name = context.getString(R.string.tariff_default_name_key);
                }
                TariffTable.insert(db, tariff);
            }
        }
        Log.i(TAG, "End tariff save");
        // Maps each server objectId to its saved Group, whose id has been set by saveGroup. All
        // later child links and both dispatch methods look groups up here.
        Map<String, Group> groupDictionnary = new HashMap<String, Group>();
        Log.d(TAG, "Begin of save groups");
        for (Group group : datas.groupList) {
            group.fkServerId = server.id;
            DataObjectTable.saveGroup(db, group);
            groupDictionnary.put(group.objectId, group);
            // A group with no parents, or with "0" among its parents, is taken as the house root.
            // If several qualify, the last one in the list wins fkRootGroup. An unnamed root gets
            // the localized house name, and updateName persists it because the group was already
            // saved.
            if (group.parentsId == null || group.parentsId.isEmpty() || group.parentsId.contains("0")) {
                server.fkRootGroup = group.id;
                if (group.objectName == null) {
                    group.objectName = context.getString(R.string.house_key);
                    DataObjectTable.updateName(db, group);
                }
            }
        }
        Log.d(TAG, "End of save groups");
        Log.d(TAG, "Begin of save group childs");
        // Links are written in a second pass so a parent that appears later in the list is already
        // in the dictionary. A parent id not found there, such as "0", is stored with parent id 0.
        for (Group item : datas.groupList) {
            Group child = groupDictionnary.get(item.objectId);
            if (item.parentsId != null) {
                for (String parentId : item.parentsId) {
                    Group parent = groupDictionnary.get(parentId);
                    GroupChildTable.saveGroupChild(db, parent == null ? 0 : parent.id, child.id, 0);
                }
            }
        }
        Log.d(TAG, "End of save group childs");
        // groupWithStatuses holds groups that directly contain a light, shutter or eligible meter
        // and so received a has-flag. groupWithDevices holds groups with any direct device,
        // sequence or camera child, used for category propagation.
        Set<Group> groupWithStatuses = new HashSet<Group>();
        Set<Group> groupWithDevices = new HashSet<Group>();
        Log.d(TAG, "Begin of save devices");
        for (Device device : datas.deviceList) {
            device.fkServerId = server.id;
            DataObjectTable.saveDevice(db, device);
            // The first device in list order whose type is a temperature sensor, any thermostat
            // type or a weather station becomes the fallback thermostat.
            if (tmpDefaultThermostatId == null && (device.objectType == ItemTypeEnum.TEMPERATURE_SENSOR.id || device.objectType == ItemTypeEnum.HEATING_COOLING_THERMOSTAT.id || device.objectType == ItemTypeEnum.THERMOSTAT.id || device.objectType == ItemTypeEnum.WEATHER_STATION.id || device.objectType == ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE.id)) {
                tmpDefaultThermostatId = device.id;
            }
            if (tmpDefaultWeatherStationId == null && device.objectType == ItemTypeEnum.WEATHER_STATION.id) {
                tmpDefaultWeatherStationId = device.id;
            }
            // Unlike groups, a device whose parent id is unknown gets no link for that parent.
            if (device.parentsId != null) {
                for (String parentId : device.parentsId) {
                    Group group = groupDictionnary.get(parentId);
                    if (group != null) {
                        GroupChildTable.saveGroupChild(db, group.id, device.id, 0);
                        if (!group.metadata.containsKey(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id)) {
                            group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, "");
                        }
                        CategoryEnum cat = ItemTypeEnum.getById(device.objectType).category;
                        // Each child appends ";<ordinal>;" to the group's category string,
                        // starting from the empty string set just above. For example, children of
                        // categories 2 and 5 give ";2;;5;", and repeated categories appear
                        // repeatedly.
                        group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id) + ";" + cat.ordinal() + ";");
                        groupWithDevices.add(group);
                        // Excluded devices are still linked and counted in categories, but set
                        // none of the has-light, has-shutter or energy flags.
                        if (!device.excludedFromGroup) {
                            if (device.objectType == ItemTypeEnum.BINARY_LIGHT.id || device.objectType == ItemTypeEnum.DIMMABLE_LIGHT.id || device.objectType == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT.id || device.objectType == ItemTypeEnum.RGB_LIGHT.id) {
                                group.metadata.put(MetadataEnum.GROUP_HAS_LIGHT.id, Boolean.toString(true));
                                groupWithStatuses.add(group);
                            }
                            if (device.objectType == ItemTypeEnum.SHUTTER.id || device.objectType == ItemTypeEnum.EXTENDED_SHUTTER.id || device.objectType == ItemTypeEnum.MIXED_SHUTTER.id || device.objectType == ItemTypeEnum.OTHER_SHUTTER.id || device.objectType == ItemTypeEnum.SHUTTER_BLIND.id || device.objectType == ItemTypeEnum.EXTENDED_SHUTTER_BLIND.id || device.objectType == ItemTypeEnum.MIXED_SHUTTER_BLIND.id) {
                                group.metadata.put(MetadataEnum.GROUP_HAS_SHUTTER.id, Boolean.toString(true));
                                groupWithStatuses.add(group);
                            }
                            // Energy flags need both a subscription-based history type for the
                            // device and an energy-synthesis-compatible connector. The
                            // "_WITH_ENERGY" flag also requires the device to actually have
                            // history of that type.
                            MeasureHistoryType measureHistoryType = EnergyUtils.getMeasureHistoryTypeWithSubscription(device);
                            if (measureHistoryType != null && connector.isEnergySynthesisCompatible()) {
                                if (device.objectType == ItemTypeEnum.ELECTRIC_METER.id || device.objectType == ItemTypeEnum.ELECTRICAL_ENERGY.id || device.objectType == ItemTypeEnum.ELECTRICAL_POWER.id || device.objectType == ItemTypeEnum.ELECTRICAL_TARIFF.id || device.objectType == ItemTypeEnum.MIXED_ELECTRIC_METER.id || device.objectType == ItemTypeEnum.PRODUCTION_ELECTRIC_METER.id || device.objectType == ItemTypeEnum.PULSE_ELECTRIC_METER.id || device.objectType == ItemTypeEnum.SUB_ELECTRIC_METER.id) {
                                    group.metadata.put(MetadataEnum.GROUP_HAS_ENERGY.id, Boolean.toString(true));
                                    group.metadata.put(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id, Boolean.toString(true));
                                    if (device.hasMeasureHistory(measureHistoryType)) {
                                        group.metadata.put(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id, Boolean.toString(true));
                                    }
                                    groupWithStatuses.add(group);
                                }
                                if (device.objectType == ItemTypeEnum.WATER_METER.id) {
                                    group.metadata.put(MetadataEnum.GROUP_HAS_ENERGY.id, Boolean.toString(true));
                                    group.metadata.put(MetadataEnum.GROUP_HAS_WATER_DEVICE.id, Boolean.toString(true));
                                    if (device.hasMeasureHistory(measureHistoryType)) {
                                        group.metadata.put(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id, Boolean.toString(true));
                                    }
                                    groupWithStatuses.add(group);
                                }
                                if (device.objectType == ItemTypeEnum.GAS_METER.id) {
                                    group.metadata.put(MetadataEnum.GROUP_HAS_ENERGY.id, Boolean.toString(true));
                                    group.metadata.put(MetadataEnum.GROUP_HAS_GAS_DEVICE.id, Boolean.toString(true));
                                    if (device.hasMeasureHistory(measureHistoryType)) {
                                        group.metadata.put(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id, Boolean.toString(true));
                                    }
                                    groupWithStatuses.add(group);
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.d(TAG, "End of save devicess");

        Log.d(TAG, "Begin of save sequences");
        // Sequences are linked and categorized exactly like devices but never set status flags.
        for (Sequence sequence : datas.sequenceList) {
            sequence.fkServerId = server.id;
            DataObjectTable.saveSequence(db, sequence);
            if (sequence.parentsId != null) {
                for (String parentId : sequence.parentsId) {
                    Group group = groupDictionnary.get(parentId);
                    if (group != null) {
                        GroupChildTable.saveGroupChild(db, group.id, sequence.id, 0);
                        if (!group.metadata.containsKey(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id)) {
                            group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, "");
                        }
                        CategoryEnum cat = ItemTypeEnum.getById(sequence.objectType).category;
                        group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id) + ";" + cat.ordinal() + ";");
                        groupWithDevices.add(group);
                    }
                }
            }
        }
        Log.d(TAG, "End of save sequences");
        Log.d(TAG, "Begin of save cameras");
        // Cameras follow the same linking and category rules as sequences.
        for (Camera camera : datas.cameraList) {
            camera.fkServerId = server.id;
            DataObjectTable.saveCamera(db, camera);
            if (camera.parentsId != null) {
                for (String parentId : camera.parentsId) {
                    Group group = groupDictionnary.get(parentId);
                    if (group != null) {
                        GroupChildTable.saveGroupChild(db, group.id, camera.id, 0);
                        if (!group.metadata.containsKey(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id)) {
                            group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, "");
                        }
                        CategoryEnum cat = ItemTypeEnum.getById(camera.objectType).category;
                        group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id) + ";" + cat.ordinal() + ";");
                        groupWithDevices.add(group);
                    }
                }
            }
            // Presets are inserted after saveCamera so that camera.id is available as their
            // foreign key.
            if (camera.presetList != null) {
                for (Preset preset : camera.presetList) {
                    preset.fkCameraId = camera.id;
                    PresetTable.insert(db, preset);
                }
            }
        }
        Log.d(TAG, "End of save cameras");

        // House statuses are optional and are saved without any group links.
        if (datas.houseStatusList != null) {
            Log.d(TAG, "Begin of save house statuses");
            for (HouseStatus statusData : datas.houseStatusList) {
                statusData.fkServerId = server.id;
                DataObjectTable.saveHouseStatus(db, statusData);
            }
            Log.d(TAG, "End of save house statuses");
        }
        // Both dispatch steps only change the in-memory metadata maps, so they must run before
        // this save loop. Every group's metadata is then saved, changed or not.
        dispatchGroupsMetadata(groupDictionnary, groupWithStatuses);
        dispatchGroupsCategories(groupDictionnary, groupWithDevices);
        for (Group group : groupDictionnary.values()) {
            DataObjectTable.saveMetadata(db, group);
        }
        Log.d(TAG, "Begin of favorite restore");
        // A new favorite root is created on each load. Old favorites are re-linked by matching
        // their identifiers among the newly saved objects of this server. Ones no longer present
        // are dropped, and order counts only kept ones: with old favorites A, B, C and B gone, A
        // gets 0 and C gets 1.
        Group favoriteRoot = new Group();
        favoriteRoot.fkServerId = server.id;
        favoriteRoot.objectName = "favorite root";
        favoriteRoot.objectType = ItemTypeEnum.GROUP.id;
        DataObjectTable.saveGroup(db, favoriteRoot);
        server.fkFavoriteRoot = favoriteRoot.id;
        int order = 0;
        for (BaseIdentifier ident : favoriteList) {
            Integer childId = DataObjectTable.getObjectIdByIdentifier(db, ident, server.id);
            if (childId != null) {
                GroupChildTable.saveGroupChild(db, favoriteRoot.id, childId, order++);
            }
        }
        // The old default group is kept if it still exists in the new configuration; otherwise the
        // new root group becomes the default.
        Integer defaultGroupId = null;
        if (oldDefaultGroup != null) {
            defaultGroupId = DataObjectTable.getObjectIdByIdentifier(db, BaseIdentifier.parse(oldDefaultGroup), server.id);
        }
        if (defaultGroupId != null) {
            server.fkDefaultGroup = defaultGroupId;
        } else {
            server.fkDefaultGroup = server.fkRootGroup;
        }
        // Same rule for the thermostat, except the fallback is the first thermostat-like device
        // found above, which may be null.
        Integer defaultTemperatureSensorId = null;
        if (oldDefaultTemperature != null) {
            defaultTemperatureSensorId = DataObjectTable.getObjectIdByIdentifier(db, BaseIdentifier.parse(oldDefaultTemperature), server.id);
        }
        if (defaultTemperatureSensorId != null) {
            server.fkDefaultThermostat = defaultTemperatureSensorId;
        } else {
            server.fkDefaultThermostat = tmpDefaultThermostatId;
        }
        // Same rule for the weather station, falling back to the first weather station device, or
        // null if there is none.
        Integer defaultWeatherStationId = null;
        if (oldDefaultWeatherStation != null) {
            defaultWeatherStationId = DataObjectTable.getObjectIdByIdentifier(db, BaseIdentifier.parse(oldDefaultWeatherStation), server.id);
        }
        if (defaultWeatherStationId != null) {
            server.fkDefaultWeatherStation = defaultWeatherStationId;
        } else {
            server.fkDefaultWeatherStation = tmpDefaultWeatherStationId;
        }
        // Persists everything set on the server during the load: versions, root group, favorite
        // root and the three defaults.
        ServerTable.update(db, server);
        Log.d(TAG, "End of favorite restore");
        // Menu order is computed from the root group only after all groups and links exist.
        DataObjectTable.precalculateMenuOrder(db, server.fkRootGroup);
        Log.d(TAG, "End house configuration load");
        // Success returns an empty Result; failures surface only as exceptions.
        return new Result();
    }

    @Override
    public void initDatabase() {
        Log.d(TAG, "Begin of initDatabase");
        // Opening a writable database through the SQLiteOpenHelper subclass is enough to make it
        // run schema creation or upgrade. The handle is closed right away.
        DatabaseOpenHelper openHelper = new DatabaseOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
        } finally {
            // If getWritableDatabase throws, db is still null and nothing is closed; the exception
            // propagates.
            if (db != null) {
                db.close();
            }
        }
        Log.d(TAG, "End of initDatabase");
    }

    /**
     * Copies each has-flag present on a group to every parent found in the dictionary, then
     * recurses on those parents so the flags reach all ancestors. Only the first parent id is
     * checked for "0", which marks a root and stops the climb. Example: a light in room R under
     * floor F under house H (parent "0") flags R, then F, then H, where it stops. Values are
     * copied as-is, so a parent never loses a flag it already had.
     */
    private void dispatchGroupsMetadata(Map<String, Group> groupDictionnary, Set<Group> groupsWithMetadata) {
        for (Group group : groupsWithMetadata) {
            if (group.parentsId != null && !group.parentsId.isEmpty() && !group.parentsId.get(0).equals("0")) {
                Set<Group> parents = new HashSet<Group>();
                for (String parentId : group.parentsId) {
                    Group temp = groupDictionnary.get(parentId);
                    if (temp != null) {
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_LIGHT.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_LIGHT.id, group.metadata.get(MetadataEnum.GROUP_HAS_LIGHT.id));
                        }
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_SHUTTER.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_SHUTTER.id, group.metadata.get(MetadataEnum.GROUP_HAS_SHUTTER.id));
                        }
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_ENERGY.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_ENERGY.id, group.metadata.get(MetadataEnum.GROUP_HAS_ENERGY.id));
                        }
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id, group.metadata.get(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id));
                        }
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_WATER_DEVICE.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_WATER_DEVICE.id, group.metadata.get(MetadataEnum.GROUP_HAS_WATER_DEVICE.id));
                        }
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_GAS_DEVICE.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_GAS_DEVICE.id, group.metadata.get(MetadataEnum.GROUP_HAS_GAS_DEVICE.id));
                        }
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id, group.metadata.get(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id));
                        }
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id, group.metadata.get(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id));
                        }
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id, group.metadata.get(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id));
                        }
                        parents.add(temp);
                    }
                }
                dispatchGroupsMetadata(groupDictionnary, parents);
            }
        }
    }

    /**
     * Appends each group's whole accumulated category string to each known parent's string, or
     * sets it if the parent had none, and then recurses upward. Example: room R ";2;" under floor
     * F ";5;" leaves F with ";5;;2;". Because whole accumulated strings are appended, an ancestor
     * can receive the same category several times, and how often depends on the set's iteration
     * order.
     */
    private void dispatchGroupsCategories(Map<String, Group> groupDictionnary, Set<Group> groupsWithMetadata) {
        for (Group group : groupsWithMetadata) {
            if (group.parentsId != null && !group.parentsId.isEmpty() && !group.parentsId.get(0).equals("0")) {
                Set<Group> parents = new HashSet<Group>();
                for (String parentId : group.parentsId) {
                    Group temp = groupDictionnary.get(parentId);
                    if (temp != null) {
                        if (!temp.metadata.containsKey(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id)) {
                            temp.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id));
                        } else {
                            temp.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, temp.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id) + group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id));
                        }
                        parents.add(temp);
                    }
                }
                dispatchGroupsCategories(groupDictionnary, parents);
            }
        }
    }
}
