package com.welvera.android.domovea.services;

/**
 * class that regroup all  common and shared data between Services
 */
public class ServicesConstants {

    /**
     * Fixed user name shared by all services.
     */
    public static final String LOCAL_USER_NAME = "LocalDefaultUser";

    /**
     * uuid by default of server that is initially set.
     */
    public static final String DEFAULT_SERVER_UUID = "0000";


}
