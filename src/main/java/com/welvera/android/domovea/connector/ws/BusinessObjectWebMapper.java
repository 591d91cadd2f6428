package com.welvera.android.domovea.connector.ws;

import com.welvera.android.domovea.connector.data.HouseData;
import com.welvera.android.domovea.connector.data.HouseInfoData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        // online is not read from the JSON here and keeps false.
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

        List<HouseInfoData> houseInfosList = new ArrayList<HouseInfoData>();

        // A missing "Infos" array throws JSONException, and no partial list is returned.
        JSONArray infosJSonArray = jsonObject.getJSONArray("Infos");

        for (int i = 0; i < infosJSonArray.length(); i++) {
            JSONObject infoJSONObject = infosJSonArray.getJSONObject(i);

            HouseInfoData houseInfoData = new HouseInfoData();

            // Every key except ServerUrn is required, and getString throws when one is absent.
            houseInfoData.houseId = infoJSONObject.getString("HouseId");
            houseInfoData.versionConfiguration = infoJSONObject.getString("VersionConfiguration");
            // Only the exact string "true" maps to true. "True", "1" or "yes" give false.
            houseInfoData.isOnline = extractBoolFromString(infoJSONObject.getString("IsOnline"));
            houseInfoData.remoteAccess = extractBoolFromString(infoJSONObject.getString("RemoteAccess"));
            houseInfoData.cameraUrl = infoJSONObject.getString("CameraUrl");
            houseInfoData.currencySymbol = infoJSONObject.getString("CurrencySymbol");
            houseInfoData.longitude = infoJSONObject.getString("Longitude");
            houseInfoData.latitude = infoJSONObject.getString("Latitude");
            houseInfoData.versionWS = infoJSONObject.getString("VersionWS");
            houseInfoData.versionServer = infoJSONObject.getString("VersionWS");
            // Date is read as a number, via getLong, not a string.
            houseInfoData.dateHBOX = infoJSONObject.getLong("Date");
            // ServerUrn is optional and becomes an empty string when absent.
            houseInfoData.serverUrn = infoJSONObject.has("ServerUrn") ? infoJSONObject.getString("ServerUrn") : "";
            houseInfosList.add(houseInfoData);
        }

        return houseInfosList;
    }

    private static boolean extractBoolFromString(String stringValue) {
        return "true".equals(stringValue);
    }

}
