package com.welvera.android.domovea.services.configuration;

import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.common.Result;
import com.welvera.android.domovea.services.NotConnectedException;

/**
 * Both house-configuration operations act on a database handle passed in by the caller; only
 * loading declares the checked NotConnectedException, removal does not.
 */
public interface ConfigurationService
{
    /**
     * Initialize the database
     */
    void initDatabase();

    /**
     * Load the house configuration into the database
     * 
     * @throws NotConnectedException
     * 
     */
    Result loadHouseConfiguration(Server server, SQLiteDatabase db) throws NotConnectedException;

    /**
     * Remove the configuration from database
     * 
     */
    void removeHouseConfiguration(Server server, SQLiteDatabase db);

}
