package com.welvera.android.domovea.connector.data;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.HouseStatus;
import com.welvera.android.domovea.bo.Sequence;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.common.Result;

import java.util.List;

/**
 * Class containing data retrieved from configuration request.
 * 
 */
public class HouseConfigurationData extends Result {

    /** Version of configuration H box data. */
    public String version;

    /** Version of custom "configuration" data. */
    public String customConfiguration;

    /** Versioon of tariff data. */
    public String tariffVersion;

    /** List of devices available in the H box. */
    public List<Device> deviceList;

    /** List of cameras available in the H box. */
    public List<Camera> cameraList;

    /** List of tariffs available in the H box. */
    public List<Tariff> tariffList;

    /** List of group available in the H box. */
    public List<Group> groupList;

    /** List of sequence available in the H box. */
    public List<Sequence> sequenceList;

    /** List of house statuses (temperature, security, exterior light, ...) available in the H box. */
    public List<HouseStatus> houseStatusList;

}
