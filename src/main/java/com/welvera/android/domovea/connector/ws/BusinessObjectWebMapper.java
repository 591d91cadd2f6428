/*
 * Turns JSON answers from the web service into business objects, and builds JSON request bodies
 * for statuses, commands and measure configurations. Optional keys are read through the static
 * helpers at the end of the class. They map an absent key or a JSON null to null, an empty list or
 * a default value. A key read directly with getString or getInt is required, and its absence
 * throws JSONException. The one piece of shared state is the archive id counter, which keeps
 * growing across every call on the same mapper instance. A bad date or enum name surfaces as
 * JSONException, and an unknown item type surfaces as UnknownTypeException.
 */
package com.welvera.android.domovea.connector.ws;

import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.ComparisonModeEnum;
import com.welvera.android.domovea.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.GatheringEnergy;
import com.welvera.android.domovea.bo.GatheringType;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.HourValue;
import com.welvera.android.domovea.bo.HouseStatus;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.bo.MeasureHistory;
import com.welvera.android.domovea.bo.Preset;
import com.welvera.android.domovea.bo.Profile;
import com.welvera.android.domovea.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.bo.Sequence;
import com.welvera.android.domovea.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.bo.SubscriptionHistory;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.common.ISO8601Util;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.connector.data.CommandData;
import com.welvera.android.domovea.connector.data.CommandsData;
import com.welvera.android.domovea.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.connector.data.HouseData;
import com.welvera.android.domovea.connector.data.HouseDataList;
import com.welvera.android.domovea.connector.data.HouseInfoData;
import com.welvera.android.domovea.connector.data.RequestStatusesData;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.MetadataCommand;
import com.welvera.android.domovea.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.services.command.response.CommandResponse;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.services.settings.ProfilePropertyEnum;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.services.timeprogram.model.HouseStatusProgram;
import com.welvera.android.domovea.services.timeprogram.model.ProgramCalendar;
import com.welvera.android.domovea.services.timeprogram.model.ProgramException;
import com.welvera.android.domovea.services.timeprogram.model.ProgramIdsByDay;
import com.welvera.android.domovea.services.timeprogram.model.StateEnum;
import com.welvera.android.domovea.services.timeprogram.model.Step;
import com.welvera.android.domovea.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.services.timeprogram.model.TargetObjectTypeEnum;
import com.welvera.android.domovea.services.timeprogram.model.TargetTypeEnum;
import com.welvera.android.domovea.services.timeprogram.model.TimeProgram;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.open.client.utils.ISOParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;

/**
 * Utility class for translating JSON to business objects.
 * 
 */
class BusinessObjectWebMapper {

    /**
     * Returns HouseData objects built from a json object.
     * 
     * @param jsonObject source object
     * @return HouseData object
     */
    public HouseData convertToHouseData(JSONObject jsonObject) throws JSONException {
        // HouseID and HouseName are both required. The online flag is not read here, so it keeps
        // its field default of false.
        HouseData houseData = new HouseData();
        houseData.houseId = jsonObject.getString("HouseID");
        houseData.houseName = jsonObject.getString("HouseName");
        return houseData;
    }

    /**
     * Returns HouseInfoData objects built from a json object.
     * 
     * @param jsonObject source object
     * @return HouseInfoData object
     * @throws JSONException in case of parse error
     */
    public List<HouseInfoData> convertToHouseInfoData(JSONObject jsonObject) throws JSONException {

        // Produces one HouseInfoData per element of the required "Infos" array, in array order. An
        // empty array gives an empty list.
        List<HouseInfoData> houseInfosList = new ArrayList<HouseInfoData>();

        JSONArray infosJSonArray = jsonObject.getJSONArray("Infos");

        for (int i = 0; i < infosJSonArray.length(); i++) {
            JSONObject infoJSONObject = infosJSonArray.getJSONObject(i);

            HouseInfoData houseInfoData = new HouseInfoData();

            // Every key except ServerUrn and VersionServer is required, and getString throws when one is absent.
            houseInfoData.houseId = infoJSONObject.getString("HouseId");
            houseInfoData.versionConfiguration = infoJSONObject.getString("VersionConfiguration");
            // The flags are read as text and turned into booleans by extractBoolFromString. Only
            // the exact text "true" gives true.
            houseInfoData.isOnline = extractBoolFromString(infoJSONObject.getString("IsOnline"));
            houseInfoData.remoteAccess = extractBoolFromString(infoJSONObject.getString("RemoteAccess"));
            houseInfoData.cameraUrl = infoJSONObject.getString("CameraUrl");
            houseInfoData.currencySymbol = infoJSONObject.getString("CurrencySymbol");
            houseInfoData.longitude = infoJSONObject.getString("Longitude");
            houseInfoData.latitude = infoJSONObject.getString("Latitude");
            houseInfoData.versionWS = infoJSONObject.getString("VersionWS");
            // VersionServer goes through the helper, so a missing key gives null. A missing
            // ServerUrn on the next line gives an empty string instead.
            houseInfoData.versionServer = getString(infoJSONObject, "VersionServer");
            // The required "Date" value is read as a long and stored boxed.
            houseInfoData.dateHBOX = infoJSONObject.getLong("Date");
            houseInfoData.serverUrn = infoJSONObject.has("ServerUrn") ? infoJSONObject.getString("ServerUrn") : "";
            houseInfosList.add(houseInfoData);
        }

        return houseInfosList;
    }

    private static boolean extractBoolFromString(String stringValue) {
        // The comparison is exact and case-sensitive, with the literal on the left. So null,
        // "True" or "1" all give false.
        return "true".equals(stringValue);
    }

    // Conversions of the connector protocol (the operations of AbstractServerConnector), used by
    // AbstractServerConnector for both transports.

    /** Next local id given to an archive read from the server (Archive.id, a list item id). */
    private final AtomicLong nextArchiveId = new AtomicLong(1);

    /**
     * Returns the house list of a getHouseList answer ("Houses" array of HouseData objects).
     */
    public HouseDataList convertToHouseDataList(JSONObject jsonObject) throws JSONException {
        HouseDataList houseDataList = new HouseDataList();
        houseDataList.datas = new ArrayList<HouseData>();
        // "Houses" is required. Each element must carry the keys that convertToHouseData requires.
        JSONArray houses = jsonObject.getJSONArray("Houses");
        for (int i = 0; i < houses.length(); i++) {
            houseDataList.datas.add(convertToHouseData(houses.getJSONObject(i)));
        }
        return houseDataList;
    }

    /**
     * Fills the HouseInfoData fields that convertToHouseInfoData leaves out (server OS, UTC offset
     * and the two yearly time zone entries) from the same "Infos" entry; absent keys leave them
     * unset.
     */
    public void fillHouseInfoDetails(JSONObject infoJSONObject, HouseInfoData houseInfoData) throws JSONException {
        houseInfoData.osServer = getString(infoJSONObject, "OsServer");
        // A missing UtcOffset falls back to 0.
        houseInfoData.utcOffset = infoJSONObject.optInt("UtcOffset", 0);
        // optJSONArray gives null when the key is absent or not an array. Only the first two
        // entries are read, and any further entries are ignored. For example, a one-entry array
        // fills only the Year1 fields and leaves the Year2 fields as they were.
        JSONArray timeZones = infoJSONObject.optJSONArray("TimeZoneInformation");
        if (timeZones != null && timeZones.length() > 0) {
            JSONObject year1 = timeZones.getJSONObject(0);
            houseInfoData.timeZoneInformationYear1 = getString(year1, "Year");
            houseInfoData.timeZoneInformationDeltaYear1 = year1.optInt("Delta", 0);
            // Dates are ISO 8601 text parsed by getDate. Malformed text throws JSONException and
            // stops the fill partway.
            houseInfoData.timeZoneInformationStartSummerYear1 = getDate(year1, "StartSummer");
            houseInfoData.timeZoneInformationEndSummerYear1 = getDate(year1, "EndSummer");
        }
        if (timeZones != null && timeZones.length() > 1) {
            JSONObject year2 = timeZones.getJSONObject(1);
            houseInfoData.timeZoneInformationYear2 = getString(year2, "Year");
            houseInfoData.timeZoneInformationDeltaYear2 = year2.optInt("Delta", 0);
            houseInfoData.timeZoneInformationStartSummerYear2 = getDate(year2, "StartSummer");
            houseInfoData.timeZoneInformationEndSummerYear2 = getDate(year2, "EndSummer");
        }
    }

    /**
     * Returns the house configuration of a getHouseConfiguration answer. Every list is set, empty
     * when its key is absent.
     */
    public HouseConfigurationData convertToHouseConfigurationData(JSONObject jsonObject) throws JSONException {
        HouseConfigurationData data = new HouseConfigurationData();
        // The three version strings come back null when their keys are absent.
        data.version = getString(jsonObject, "version");
        data.customConfiguration = getString(jsonObject, "customConfiguration");
        data.tariffVersion = getString(jsonObject, "tariffVersion");

        data.groupList = new ArrayList<Group>();
        // getArray returns an empty array for a missing key, so every list below is created even
        // when the answer lacks its section.
        JSONArray array = getArray(jsonObject, "groups");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Group group = new Group();
            fillDataObject(group, json);
            // "metadatas" is optional. fillMetadata ignores a null object and leaves the group's
            // map as it was.
            fillMetadata(group.metadata, json.optJSONObject("metadatas"));
            data.groupList.add(group);
        }

        data.deviceList = new ArrayList<Device>();
        array = getArray(jsonObject, "devices");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Device device = new Device();
            fillDataObject(device, json);
            // A device without a usable "urn" (absent or JSON null) uses its objectId as its URN.
            device.urn = json.isNull("urn") ? device.objectId : json.getString("urn");
            device.excludedFromGroup = json.optBoolean("excludedFromGroup", false);
            fillMetadata(device.metadata, json.optJSONObject("metadatas"));
            data.deviceList.add(device);
        }

        data.cameraList = new ArrayList<Camera>();
        array = getArray(jsonObject, "cameras");
        for (int i = 0; i < array.length(); i++) {
            // Cameras take the extra stream, login and preset fields that convertToCamera reads on
            // top of the common ones.
            data.cameraList.add(convertToCamera(array.getJSONObject(i)));
        }

        data.sequenceList = new ArrayList<Sequence>();
        array = getArray(jsonObject, "sequences");
        for (int i = 0; i < array.length(); i++) {
            Sequence sequence = new Sequence();
            // Sequences and house statuses carry only the common fields filled by fillDataObject.
            fillDataObject(sequence, array.getJSONObject(i));
            data.sequenceList.add(sequence);
        }

        data.houseStatusList = new ArrayList<HouseStatus>();
        array = getArray(jsonObject, "houseStatuses");
        for (int i = 0; i < array.length(); i++) {
            HouseStatus houseStatus = new HouseStatus();
            fillDataObject(houseStatus, array.getJSONObject(i));
            data.houseStatusList.add(houseStatus);
        }

        data.tariffList = new ArrayList<Tariff>();
        array = getArray(jsonObject, "tariffs");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Tariff tariff = new Tariff();
            // tariffId is required. A missing cost or deviceTariffId defaults to 0.
            tariff.tariffId = json.getInt("tariffId");
            tariff.name = getString(json, "name");
            tariff.cost = json.optDouble("cost", 0);
            tariff.version = getString(json, "version");
            tariff.deviceTariffId = json.optInt("deviceTariffId", 0);
            data.tariffList.add(tariff);
        }
        return data;
    }

    private Camera convertToCamera(JSONObject json) throws JSONException {
        Camera camera = new Camera();
        fillDataObject(camera, json);
        camera.stillImageStream = getString(json, "stillImageStream");
        camera.mjpegStream = getString(json, "mjpegStream");
        camera.mediaType = getString(json, "mediaType");
        camera.cameraLogin = getString(json, "login");
        camera.cameraPassword = getString(json, "password");
        camera.pulseButtonUrn = getString(json, "pulseButtonUrn");
        camera.lightUrn = getString(json, "lightUrn");
        camera.bellUrn = getString(json, "bellUrn");
        // jumpDelay stays null when absent, while every boolean flag below defaults to false.
        camera.jumpDelay = getInteger(json, "jumpDelay");
        camera.zoom = json.optBoolean("zoom", false);
        camera.tilt = json.optBoolean("tilt", false);
        camera.pan = json.optBoolean("pan", false);
        camera.presetEnabled = json.optBoolean("presetEnabled", false);
        camera.doorOpen = json.optBoolean("doorOpen", false);
        camera.displayPulseButton = json.optBoolean("displayPulseButton", false);
        camera.displayLightButton = json.optBoolean("displayLightButton", false);
        camera.presetList = new ArrayList<Preset>();
        JSONArray presets = getArray(json, "presets");
        for (int i = 0; i < presets.length(); i++) {
            JSONObject presetJson = presets.getJSONObject(i);
            Preset preset = new Preset();
            // presetId is required for each preset.
            preset.presetId = presetJson.getInt("presetId");
            preset.presetName = getString(presetJson, "name");
            // A preset without "rank" takes its position in the array. For example, the third
            // preset gets rank 2.
            preset.rank = presetJson.optInt("rank", i);
            camera.presetList.add(preset);
        }
        return camera;
    }

    /**
     * Fields every configuration item has. A root group has no parent: "parents" absent, empty or
     * ["0"].
     */
    private void fillDataObject(DataObject dataObject, JSONObject json) throws JSONException {
        // id and type are required. name, description, icon and uniqueId may be null.
        dataObject.objectId = json.getString("id");
        dataObject.objectType = json.getInt("type");
        dataObject.objectName = getString(json, "name");
        dataObject.objectDescription = getString(json, "description");
        dataObject.iconPath = getString(json, "icon");
        // A missing visible flag counts as true, and missing rights default to 7. The three order
        // fields default to 0.
        dataObject.visible = json.optBoolean("visible", true);
        dataObject.rights = json.optInt("rights", 7);
        dataObject.uniqueId = getString(json, "uniqueId");
        dataObject.deviceOrder = json.optInt("deviceOrder", 0);
        dataObject.cameraOrder = json.optInt("cameraOrder", 0);
        dataObject.sequenceOrder = json.optInt("sequenceOrder", 0);
        // getStringList skips null entries, so "parents" always ends up as a list, empty when the
        // key is absent.
        dataObject.parentsId = getStringList(json, "parents");
    }

    /**
     * Puts the metadata sent by local name under their MetadataEnum id; unknown names are dropped.
     */
    private void fillMetadata(Map<Integer, String> metadata, JSONObject json) throws JSONException {
        // A null object leaves the map unchanged. Entries already present are kept unless a later
        // key maps to the same id.
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                MetadataEnum metadataEnum = MetadataEnum.getByLocalName(key);
                // A value is stored only when its key is a known local name and the value is not
                // JSON null. Values are stored as their string form.
                if (metadataEnum != null && !json.isNull(key)) {
                    metadata.put(metadataEnum.id, json.getString(key));
                }
            }
        }
    }

    /**
     * Returns the profiles of a getProfiles answer; property keys are ProfilePropertyEnum names
     * (or their ids), stored under the enum id. Unknown keys are dropped.
     */
    public List<Profile> convertToProfiles(JSONObject jsonObject) throws JSONException {
        List<Profile> profiles = new ArrayList<Profile>();
        JSONArray array = getArray(jsonObject, "profiles");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // The profile id is required, and the name may be null.
            Profile profile = new Profile(json.getInt("id"), getString(json, "name"));
            JSONObject properties = json.optJSONObject("properties");
            if (properties != null) {
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A key matches either a ProfilePropertyEnum constant name or the decimal text
                    // of its id. For a property whose id is 3, both its name and "3" map to 3.
                    Integer propertyId = getProfilePropertyId(key);
                    if (propertyId != null && !properties.isNull(key)) {
                        profile.properties.put(propertyId, properties.getString(key));
                    }
                }
            }
            profiles.add(profile);
        }
        return profiles;
    }

    private static Integer getProfilePropertyId(String key) {
        // Scans every constant and returns the first one whose name or id text matches. It returns
        // null when none does.
        for (ProfilePropertyEnum property : ProfilePropertyEnum.values()) {
            if (property.name().equals(key) || String.valueOf(property.id).equals(key)) {
                return property.id;
            }
        }
        return null;
    }

    /**
     * Identifier JSON: {"id": objectIdentifier, "type": ItemTypeEnum id}.
     */
    public JSONObject convertFromBaseIdentifier(BaseIdentifier identifier) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", identifier.objectIdentifier);
        // The type goes out as its numeric id, which is what convertToBaseIdentifier reads back
        // through ItemTypeEnum.getById. teItemType must therefore be non-null.
        json.put("type", identifier.teItemType.id);
        return json;
    }

    public JSONArray convertFromBaseIdentifiers(Collection<BaseIdentifier> identifiers) throws JSONException {
        JSONArray array = new JSONArray();
        // Entries follow the collection's iteration order. An empty collection gives an empty
        // array.
        for (BaseIdentifier identifier : identifiers) {
            array.put(convertFromBaseIdentifier(identifier));
        }
        return array;
    }

    /**
     * @throws UnknownTypeException when the type id is no ItemTypeEnum id
     */
    public BaseIdentifier convertToBaseIdentifier(JSONObject json) throws JSONException, UnknownTypeException {
        // The type is checked before the id is read. An unknown type raises UnknownTypeException,
        // and a missing id still raises JSONException.
        int typeId = json.getInt("type");
        ItemTypeEnum type = ItemTypeEnum.getById(typeId);
        if (type == null) {
            throw new UnknownTypeException(String.valueOf(typeId));
        }
        return new BaseIdentifier(json.getString("id"), type);
    }

    /**
     * getStatuses request body: {"identifiersByType": {type name: [identifier]}, "timestamp"}.
     */
    public JSONObject convertFromRequestStatusesData(RequestStatusesData requestStatusesData) throws JSONException {
        JSONObject byType = new JSONObject();
        for (Map.Entry<String, List<BaseIdentifier>> entry : requestStatusesData.identifiersByType.entrySet()) {
            // Each map key becomes a property name as given, and each identifier list becomes a
            // JSON array of identifier objects.
            byType.put(entry.getKey(), convertFromBaseIdentifiers(entry.getValue()));
        }
        JSONObject json = new JSONObject();
        json.put("identifiersByType", byType);
        json.put("timestamp", requestStatusesData.timestamp);
        return json;
    }

    /**
     * A status object {"id", "type", "datas", "metadatas"}; datas and metadatas are never null.
     */
    public StatusData convertToStatusData(JSONObject json) throws JSONException, UnknownTypeException {
        StatusData statusData = new StatusData();
        // An unknown item type propagates as UnknownTypeException, and no StatusData is returned.
        statusData.identifier = convertToBaseIdentifier(json);
        statusData.datas = getStringMap(json.optJSONObject("datas"));
        statusData.metadatas = getStringMap(json.optJSONObject("metadatas"));
        return statusData;
    }

    /**
     * sendCommand request body: the CommandsData of WebCommands.createCommandsData, each entry also
     * carrying the command's local name, and for a MetadataCommand its metadata and value.
     */
    public JSONObject convertFromCommandsData(CommandsData commandsData, Command command) throws JSONException {
        JSONObject typeCommands = new JSONObject();
        // Each type key becomes a property holding an array with one object per CommandData listed
        // under it.
        for (Map.Entry<String, List<CommandData>> entry : commandsData.typeCommands.entrySet()) {
            JSONArray commands = new JSONArray();
            for (CommandData commandData : entry.getValue()) {
                JSONObject json = new JSONObject();
                json.put("commandName", commandData.commandName);
                // localCommandName comes from the single command passed in, so every entry gets
                // the same value.
                json.put("localCommandName", command.teCommand.localCommandName);
                json.put("ids", convertFromBaseIdentifiers(commandData.ids));
                // org.json removes a key when it is put with a null value. A null parameterValue,
                // metadata or metadataValue is therefore left out of the body.
                json.put("parameterValue", commandData.parameterValue);
                if (command instanceof MetadataCommand) {
                    MetadataCommand metadataCommand = (MetadataCommand) command;
                    // The metadata goes out by its local name rather than by its id.
                    json.put("metadata", metadataCommand.metadata != null ? metadataCommand.metadata.localName : null);
                    json.put("metadataValue", metadataCommand.value);
                }
                commands.put(json);
            }
            typeCommands.put(entry.getKey(), commands);
        }
        JSONObject json = new JSONObject();
        json.put("typeCommands", typeCommands);
        return json;
    }

    /**
     * A ChangeCodeResult for the change-code command, else a CheckCodeResult (the alarm commands
     * cast it; any other caller reads it as a CommandResponse). Without "codeValid" the code
     * counts as valid when the command was executed.
     */
    public CommandResponse convertToCommandResponse(JSONObject json, Command command) {
        // "executed" is false when absent.
        boolean executed = json.optBoolean("executed", false);
        if (command.teCommand == CommandEnum.ALARMCONTROL_CHANGECODE) {
            ChangeCodeResult changeCodeResult = new ChangeCodeResult(executed);
            // A missing "changeCodeResult" counts as ChangeCodeResult.SUCCESS.
            changeCodeResult.result = json.optInt("changeCodeResult", ChangeCodeResult.SUCCESS);
            return changeCodeResult;
        }
        CheckCodeResult checkCodeResult = new CheckCodeResult(executed);
        // For {"executed":true} isValid is true, while {"executed":true,"codeValid":false} gives
        // false.
        checkCodeResult.isValid = json.has("codeValid") ? json.optBoolean("codeValid", false) : executed;
        return checkCodeResult;
    }

    public SequenceOccurence convertToSequenceOccurence(JSONObject json) throws JSONException {
        SequenceOccurence occurence = new SequenceOccurence();
        // identifier is required. Both dates may be null, and malformed date text throws
        // JSONException.
        occurence.identifier = json.getString("identifier");
        occurence.skipped = json.optBoolean("skipped", false);
        occurence.changed = json.optBoolean("changed", false);
        occurence.originalDate = getCalendar(json, "originalDate");
        occurence.scheduledDate = getCalendar(json, "scheduledDate");
        return occurence;
    }

    public Archive convertToArchive(JSONObject json) throws JSONException {
        Archive archive = new Archive();
        // The local id comes from the counter rather than from the JSON. The first archive
        // converted gets 1 and the next gets 2.
        archive.id = nextArchiveId.getAndIncrement();
        archive.archiveId = json.getString("archiveId");
        archive.archiveDate = getDate(json, "date");
        archive.cameraURN = getString(json, "cameraId");
        return archive;
    }

    public Notification convertToNotification(JSONObject json) throws JSONException {
        Notification notification = new Notification();
        notification.notificationId = json.getString("id");
        // A missing type or severity falls back to BASIC_NOTIFICATION or INFORMATIONAL before the
        // lookup by id.
        notification.notificationType = NotificationTypeEnum.getById(json.optInt("type", NotificationTypeEnum.BASIC_NOTIFICATION.id));
        notification.notificationSeverity = NotificationSeverityEnum.getById(json.optInt("severity", NotificationSeverityEnum.INFORMATIONAL.id));
        notification.title = getString(json, "title");
        notification.message = getString(json, "message");
        notification.date = getDate(json, "date");
        notification.cameraUrn = getString(json, "cameraUrn");
        // Button ids that NotificationButtonEnum does not know are skipped. A non-integer entry
        // throws JSONException in getIntList.
        for (Integer buttonId : getIntList(json, "buttons")) {
            NotificationButtonEnum button = NotificationButtonEnum.getById(buttonId);
            if (button != null) {
                notification.notificationButtons.add(button);
            }
        }
        Integer securityEvent = getInteger(json, "securityEvent");
        // securityEvent stays null when the key is absent or JSON null.
        notification.securityEvent = securityEvent != null ? Notification.SecurityEventEnum.getById(securityEvent) : null;
        notification.silence = json.optBoolean("silence", false);
        return notification;
    }

    public List<Notification> convertToNotifications(JSONArray array) throws JSONException {
        List<Notification> notifications = new ArrayList<Notification>();
        for (int i = 0; i < array.length(); i++) {
            notifications.add(convertToNotification(array.getJSONObject(i)));
        }
        return notifications;
    }

    // Time programs

    public WeekModel convertToWeekModel(JSONObject json) throws JSONException {
        WeekModel weekModel = new WeekModel();
        // id is required, and a missing color defaults to 0.
        weekModel.id = json.getInt("id");
        weekModel.name = getString(json, "name");
        weekModel.description = getString(json, "description");
        weekModel.weekColor = json.optInt("color", 0);
        weekModel.programIdsByDayList = new ArrayList<ProgramIdsByDay>();
        JSONArray days = getArray(json, "days");
        for (int i = 0; i < days.length(); i++) {
            JSONObject dayJson = days.getJSONObject(i);
            ProgramIdsByDay programIdsByDay = new ProgramIdsByDay();
            programIdsByDay.day = dayJson.getInt("day");
            // The ids are appended to the list already held by the new ProgramIdsByDay, in JSON
            // order.
            programIdsByDay.programIdList.addAll(getIntList(dayJson, "programIds"));
            weekModel.programIdsByDayList.add(programIdsByDay);
        }
        return weekModel;
    }

    public TimeProgram convertToTimeProgram(JSONObject json) throws JSONException {
        TimeProgram timeProgram = new TimeProgram();
        timeProgram.id = json.getInt("id");
        timeProgram.name = getString(json, "name");
        timeProgram.description = getString(json, "description");
        timeProgram.icon = getString(json, "icon");
        // A missing state counts as ENABLED.
        timeProgram.state = StateEnum.getById(json.optInt("state", StateEnum.ENABLED.id));
        timeProgram.stepIdList = getIntList(json, "stepIds");
        return timeProgram;
    }

    public Step convertToStep(JSONObject json) throws JSONException {
        Step step = new Step();
        step.id = json.getInt("id");
        // mode defaults to TIME, and hour, minute and offset default to 0.
        step.mode = StepModeEnum.getById(json.optInt("mode", StepModeEnum.TIME.id));
        step.hour = json.optInt("hour", 0);
        step.minute = json.optInt("minute", 0);
        step.offset = json.optInt("offset", 0);
        JSONArray actions = getArray(json, "actions");
        for (int i = 0; i < actions.length(); i++) {
            JSONObject actionJson = actions.getJSONObject(i);
            Step.StepAction action = new Step.StepAction();
            action.id = actionJson.getInt("id");
            // Each action id is required. A missing targetObjectType counts as NONE.
            action.targetObjectType = TargetObjectTypeEnum.getById(actionJson.optInt("targetObjectType", TargetObjectTypeEnum.NONE.id));
            action.targetObjectId = getString(actionJson, "targetObjectId");
            action.method = getString(actionJson, "method");
            action.param = getString(actionJson, "param");
            step.stepActionList.add(action);
        }
        return step;
    }

    public HouseStatusProgram convertToHouseStatusProgram(JSONObject json) throws JSONException {
        HouseStatusProgram program = new HouseStatusProgram();
        program.id = json.getInt("id");
        program.houseStatusId = json.getInt("houseStatusId");
        program.disabledProgramIdList.addAll(getIntList(json, "disabledProgramIds"));
        return program;
    }

    public ProgramException convertToProgramException(JSONObject json) throws JSONException {
        ProgramException programException = new ProgramException();
        programException.id = json.getInt("id");
        // targetType and targetId are required, and the dates are optional ISO 8601 text.
        programException.targetType = TargetTypeEnum.getById(json.getInt("targetType"));
        programException.targetId = json.getInt("targetId");
        programException.startDate = getCalendar(json, "startDate");
        programException.endDate = getCalendar(json, "endDate");
        programException.active = json.optBoolean("active", false);
        return programException;
    }

    public ProgramCalendar convertToProgramCalendar(JSONObject json) throws JSONException {
        ProgramCalendar programCalendar = new ProgramCalendar();
        programCalendar.id = json.getInt("id");
        // id and defaultWeekModelId are both required.
        programCalendar.defaultWeekModelId = json.getInt("defaultWeekModelId");
        return programCalendar;
    }

    public List<WeekModel> convertToWeekModels(JSONArray array) throws JSONException {
        List<WeekModel> list = new ArrayList<WeekModel>();
        // The null check in the loop condition makes a null array give an empty list. The five
        // list converters below do the same.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(convertToWeekModel(array.getJSONObject(i)));
        }
        return list;
    }

    public List<TimeProgram> convertToTimePrograms(JSONArray array) throws JSONException {
        List<TimeProgram> list = new ArrayList<TimeProgram>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(convertToTimeProgram(array.getJSONObject(i)));
        }
        return list;
    }

    public List<Step> convertToSteps(JSONArray array) throws JSONException {
        List<Step> list = new ArrayList<Step>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(convertToStep(array.getJSONObject(i)));
        }
        return list;
    }

    public List<HouseStatusProgram> convertToHouseStatusPrograms(JSONArray array) throws JSONException {
        List<HouseStatusProgram> list = new ArrayList<HouseStatusProgram>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(convertToHouseStatusProgram(array.getJSONObject(i)));
        }
        return list;
    }

    public List<ProgramException> convertToProgramExceptions(JSONArray array) throws JSONException {
        List<ProgramException> list = new ArrayList<ProgramException>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(convertToProgramException(array.getJSONObject(i)));
        }
        return list;
    }

    public List<ProgramCalendar> convertToProgramCalendars(JSONArray array) throws JSONException {
        List<ProgramCalendar> list = new ArrayList<ProgramCalendar>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(convertToProgramCalendar(array.getJSONObject(i)));
        }
        return list;
    }

    // Measure and energy histories

    public DeviceProperty convertToDeviceProperty(JSONObject json) throws JSONException {
        // These keys use capitalised names. Id is required, and the other numbers default to 0.
        return new DeviceProperty(json.getInt("Id"), getString(json, "DeviceUrn"), json.optInt("PropertyDataType", 0),
                json.optInt("SubscriptionId", 0));
    }

    public Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory convertToMeasureHistoryHeader(JSONObject json)
            throws JSONException {
        // HistoryDate is kept as raw text here and is not parsed.
        return new Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory(json.getInt("Id"),
                getString(json, "HistoryDate"));
    }

    /**
     * A day of a measure property; each hour is null, {"fixed"} or {"min", "max"}.
     */
    public MeasureHistory convertToMeasureHistoryDay(JSONObject json, int devicePropertyId) throws JSONException {
        MeasureHistory history = new MeasureHistory();
        history.devicePropertyId = devicePropertyId;
        history.year = json.getInt("year");
        history.month = json.getInt("month");
        history.day = json.getInt("day");
        history.min = getDouble(json, "min");
        history.max = getDouble(json, "max");
        JSONArray hours = getArray(json, "hours");
        // At most 24 hours are read, and extra entries are ignored. A shorter array leaves the
        // later hours untouched. Entries that are not objects, such as JSON null, are skipped.
        for (int hour = 0; hour < 24 && hour < hours.length(); hour++) {
            JSONObject hourJson = hours.optJSONObject(hour);
            if (hourJson != null) {
                Double fixed = getDouble(hourJson, "fixed");
                // {"fixed":21.5} gives HourValue(21.5), and {"min":19,"max":22} gives
                // HourValue(19.0, 22.0). An empty object {} gives HourValue(null, null), because a
                // missing fixed value falls through to the min/max constructor.
                history.hourValues[hour] = fixed != null ? new HourValue(fixed)
                        : new HourValue(getDouble(hourJson, "min"), getDouble(hourJson, "max"));
            }
        }
        return history;
    }

    /**
     * A day of an energy property: rawConsumptionData and rawCostData hold 24 hourly values per
     * server tariff id.
     */
    public DailyMeasureEnergyHistory convertToEnergyHistoryDay(JSONObject json, int devicePropertyId) throws JSONException {
        DailyMeasureEnergyHistory history = new DailyMeasureEnergyHistory();
        history.devicePropertyId = devicePropertyId;
        history.year = json.getInt("year");
        history.month = json.getInt("month");
        history.day = json.getInt("day");
        // A missing "consumption" or "cost" object gives an empty map.
        history.rawConsumptionData = getHourValuesByTariff(json.optJSONObject("consumption"));
        history.rawCostData = getHourValuesByTariff(json.optJSONObject("cost"));
        return history;
    }

    private static HashMap<Integer, Double[]> getHourValuesByTariff(JSONObject json) throws JSONException {
        HashMap<Integer, Double[]> result = new HashMap<Integer, Double[]>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key is a tariff id as text, and each value is an array of hourly values.
                JSONArray values = json.optJSONArray(key);
                // Always 24 slots. For example, key " 2" with [1.5, null] maps 2 to [1.5, null,
                // then 22 nulls]. A value that is not an array gives 24 nulls.
                Double[] hours = new Double[24];
                for (int hour = 0; values != null && hour < 24 && hour < values.length(); hour++) {
                    hours[hour] = values.isNull(hour) ? null : Double.valueOf(values.getDouble(hour));
                }
                // The key is trimmed before parsing. Non-numeric text throws
                // NumberFormatException, which is unchecked and not a JSONException.
                result.put(Integer.valueOf(key.trim()), hours);
            }
        }
        return result;
    }

    public Subscription convertToSubscription(JSONObject json) throws JSONException {
        // A SubscriptionV2 is returned under the Subscription type. Its type and production flag
        // go through the constructor and default to 0 and false.
        SubscriptionV2 subscription = new SubscriptionV2(json.optInt("SubscriptionType", 0), json.optBoolean("IsProduction", false));
        subscription.Id = json.getInt("Id");
        subscription.CurrentTariffId = json.optInt("CurrentTariffId", 0);
        return subscription;
    }

    public SubscriptionHistory convertToSubscriptionHistory(JSONObject json, int subscriptionId) throws JSONException {
        SubscriptionHistory history = new SubscriptionHistory();
        history.subscriptionId = subscriptionId;
        history.subscriptionType = json.optInt("subscriptionType", 0);
        history.typeId = json.optInt("typeId", 0);
        // tariffId and the year, month and day of the change are required. The second counts and
        // cost default to 0.
        history.tariffId = json.getInt("tariffId");
        history.tariffYearChanged = json.getInt("year");
        history.tariffMonthChanged = json.getInt("month");
        history.tariffDayChanged = json.getInt("day");
        history.tariffSecondSinceMidnightChanged = json.optInt("secondSinceMidnight", 0);
        history.tariffSecondSinceMidnightEnd = json.optInt("secondSinceMidnightEnd", 0);
        history.cost = json.optDouble("cost", 0);
        return history;
    }

    public MeasureConfiguration convertToMeasureConfiguration(JSONObject json) throws JSONException {
        MeasureConfiguration configuration = new MeasureConfiguration();
        configuration.id = json.getInt("id");
        // The enums are read by constant name. An unknown name throws JSONException from getEnum,
        // while an absent one gives null.
        configuration.mode = getEnum(ComparisonModeEnum.class, json, "mode");
        configuration.comparisonDevice1 = getInteger(json, "comparisonDevice1");
        configuration.comparisonDevice2 = getInteger(json, "comparisonDevice2");
        configuration.referenceType = getEnum(ReferenceTypeEnum.class, json, "referenceType");
        configuration.slidingDayType = getEnum(SlidingDayTypeEnum.class, json, "slidingDayType");
        configuration.slidingDays = json.optInt("slidingDays", 0);
        configuration.alignDays = json.optBoolean("alignDays", false);
        configuration.fixedDate = getCalendar(json, "fixedDate");
        return configuration;
    }

    public JSONObject convertFromMeasureConfiguration(MeasureConfiguration configuration) throws JSONException {
        JSONObject json = new JSONObject();
        // This mirrors convertToMeasureConfiguration. Enums go out as constant names and fixedDate
        // as ISO 8601 text, so the reader maps them back.
        json.put("id", configuration.id);
        // JSONObject.NULL keeps the key present with a JSON null, which getEnum and getInteger
        // read back as null. A plain null would remove the key.
        json.put("mode", configuration.mode != null ? configuration.mode.name() : JSONObject.NULL);
        json.put("comparisonDevice1", configuration.comparisonDevice1 != null ? configuration.comparisonDevice1 : JSONObject.NULL);
        json.put("comparisonDevice2", configuration.comparisonDevice2 != null ? configuration.comparisonDevice2 : JSONObject.NULL);
        json.put("referenceType", configuration.referenceType != null ? configuration.referenceType.name() : JSONObject.NULL);
        json.put("slidingDayType", configuration.slidingDayType != null ? configuration.slidingDayType.name() : JSONObject.NULL);
        json.put("slidingDays", configuration.slidingDays);
        json.put("alignDays", configuration.alignDays);
        json.put("fixedDate", configuration.fixedDate != null ? ISO8601Util.getDateISO8601(configuration.fixedDate) : JSONObject.NULL);
        return json;
    }

    public Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff convertToContractTariff(JSONObject json) throws JSONException {
        Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff tariff = new Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff();
        // Id is required, and Cost and DeviceTariffId default to 0.
        tariff.Id = json.getInt("Id");
        tariff.Label = getString(json, "Label");
        tariff.Cost = json.optDouble("Cost", 0);
        tariff.DeviceTariffId = json.optInt("DeviceTariffId", 0);
        tariff.Version = getString(json, "Version");
        return tariff;
    }

    public GatheringEnergy convertToGatheringEnergy(JSONObject json) throws JSONException {
        GatheringEnergy gathering = new GatheringEnergy();
        // The id here may be null, unlike the required ids of other items.
        gathering.id = getString(json, "id");
        gathering.name = getString(json, "name");
        gathering.type = getEnum(GatheringType.class, json, "type");
        gathering.energyType = getEnum(MultiEnergySynthesis.EnergyTypeEnum.class, json, "energyType");
        // Null entries in deviceUrns are dropped.
        gathering.deviceUrns = getStringList(json, "deviceUrns");
        return gathering;
    }

    // JSON helpers: absent keys and JSON null read as null

    static String getString(JSONObject json, String key) throws JSONException {
        // isNull is true both for a missing key and for a JSON null value, so getString only runs
        // on a present value.
        return json.isNull(key) ? null : json.getString(key);
    }

    static Integer getInteger(JSONObject json, String key) throws JSONException {
        // A present value that is not a number makes getInt throw JSONException.
        return json.isNull(key) ? null : Integer.valueOf(json.getInt(key));
    }

    static Double getDouble(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : Double.valueOf(json.getDouble(key));
    }

    static Calendar getCalendar(JSONObject json, String key) throws JSONException {
        String text = getString(json, key);
        if (text == null) {
            return null;
        }
        try {
            // Parse failures are rethrown as JSONException carrying the key and the text, so
            // callers handle a single exception type.
            return ISO8601Util.parseDateISO8601(text);
        } catch (ISOParseException e) {
            throw new JSONException("Bad date in " + key + ": " + text);
        }
    }

    static Date getDate(JSONObject json, String key) throws JSONException {
        Calendar calendar = getCalendar(json, key);
        // The Date is the instant held by the parsed Calendar. Absent or null text gives null.
        return calendar != null ? calendar.getTime() : null;
    }

    static <E extends Enum<E>> E getEnum(Class<E> type, JSONObject json, String key) throws JSONException {
        String name = getString(json, key);
        if (name == null) {
            return null;
        }
        try {
            // Enum.valueOf requires the exact constant name, including case. Any other text
            // becomes a JSONException naming the enum type and the key.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown " + type.getSimpleName() + " in " + key + ": " + name);
        }
    }

    /** The array under the key, an empty one when absent or null. */
    static JSONArray getArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        // A new empty array is made for each call when the key is absent, JSON null or not an
        // array.
        return array != null ? array : new JSONArray();
    }

    static List<String> getStringList(JSONObject json, String key) throws JSONException {
        JSONArray array = getArray(json, key);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // Null elements are skipped, so the list can be shorter than the array.
            if (!array.isNull(i)) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    static List<Integer> getIntList(JSONObject json, String key) throws JSONException {
        JSONArray array = getArray(json, key);
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < array.length(); i++) {
            // Unlike getStringList, null elements are not skipped. A null or non-numeric element
            // makes getInt throw JSONException.
            list.add(array.getInt(i));
        }
        return list;
    }

    /** The object's values as strings (JSON null values skipped); an empty map for null. */
    static Map<String, String> getStringMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys with JSON null values are left out of the map, and every other value is
                // stored as its string form.
                if (!json.isNull(key)) {
                    map.put(key, json.getString(key));
                }
            }
        }
        return map;
    }

    /**
     * A status received from the server: the item, its values and its metadata by local name.
     */
    static class StatusData {
        /**
         * The item the status belongs to. datas and metadatas are the raw value and metadata maps,
         * keyed by the names sent by the server.
         */
        BaseIdentifier identifier;
        Map<String, String> datas;
        Map<String, String> metadatas;
    }

}
