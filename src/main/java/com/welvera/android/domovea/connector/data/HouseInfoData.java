package com.welvera.android.domovea.connector.data;

import com.welvera.android.domovea.connector.common.Result;

import java.util.Date;

/**
 * Class containing some house info data retrieved from list house info request.
 * 
 */
public class HouseInfoData extends Result {

    /** House identifier (hboxId). */
    public String houseId;

    /** Current version configuration of the H box. */
    public String versionConfiguration;

    /** Current version of the server on the H box. */
    public String versionServer;

    /** Current version of web services on the H box. */
    public String versionWS;

    /** Associated WEB video camera for the house. */
    public String cameraUrl;

    /** Currency symbol (ex : euro). */
    public String currencySymbol;

    /** Indicates if remote access is available. */
    public boolean remoteAccess;

    /** GPS longitude. */
    public String longitude;

    /** GPS latitude. */
    public String latitude;

    /** Universal Resource Name. */
    public String serverUrn;

    /** Indicates if house is online. */
    public boolean isOnline;

    /** Date sent by the H box. */
    public Long dateHBOX;

    /**
     * BusinessObjectWebMapper does not fill the fields below. Until set elsewhere they keep Java
     * defaults: null, or 0 for the ints.
     */
    public String osServer;

    /**
     * Year1 and Year2 fields form two parallel groups of delta, name and summer start and end.
     */
    public int timeZoneInformationDeltaYear1;

    public String timeZoneInformationYear1;

    /**
     * Summer dates may be null, so check them before use.
     */
    public Date timeZoneInformationStartSummerYear1;

    public Date timeZoneInformationEndSummerYear1;

    public int timeZoneInformationDeltaYear2;

    public String timeZoneInformationYear2;

    public Date timeZoneInformationStartSummerYear2;

    public Date timeZoneInformationEndSummerYear2;

    public int utcOffset;
}
