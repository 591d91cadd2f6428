package com.welvera.android.domovea.services.command.proxy.weathercomfort;

import android.util.SparseArray;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

/**
 * Static helpers that map each weather comfort action to its command code and arguments through
 * sendCommand.
 */
public class CommandWeatherComfort extends AbstractCommand
{
    /**
     * Set the WeatherComfort enabled/disabled.
     * 
     * @param service
     *            command service.
     * @param id
     *            object identifier.
     * @param isEnabled
     */
    public static void setWeatherComfortEnabled(CommandService service, BaseIdentifier id, boolean isEnabled)
    {
	sendCommand(service, id, CommandEnum.WEATHER_COMFORT_SETENABLED, isEnabled);
    }

    /**
     * Set the sun tracking enabled/disabled.
     * 
     * @param service
     *            command service.
     * @param id
     *            object identifier.
     * @param isEnabled
     */
    public static void setSunTrackingEnabled(CommandService service, BaseIdentifier id, boolean isEnabled)
    {
	sendCommand(service, id, CommandEnum.WEATHER_COMFORT_ST_SETENABLED, isEnabled);
    }

    /**
     * Set activation of sun tracking on all fronts.
     * 
     * @param service
     * @param id
     * @param frontsEnabled
     *            sparse array containing index on front (0 to 3) and enabled properties.
     */
    public static void setSunTrackingAllFronts(CommandService service, BaseIdentifier id,
	    SparseArray<Boolean> frontsEnabled)
    {
	String param = "";

	// Always encodes exactly four fronts, indices 0 to 3; entries at other keys are ignored and a
	// missing entry becomes X. Example: {0=true, 2=false} gives "TXFX".
	for (int i = 0; i < 4; i++)
	{
	    Boolean isFrontEnabled = frontsEnabled.get(i);
	    if (isFrontEnabled == null)
		param += "X";
	    else
		param += isFrontEnabled.booleanValue() ? "T" : "F";
	}

	sendCommand(service, id, CommandEnum.WEATHER_COMFORT_ST_SETALLFRONTS, param);
    }

    /**
     * Set activation of sun tracking on all fronts.
     * 
     * @param service
     * @param id
     * @param frontsEnabled
     *            string containing X, F or T character
     */
    public static void setSunTrackingAllFronts(CommandService service, BaseIdentifier id, String frontsEnabled)
    {
	// The string is sent as given, with no check of its length or characters.
	sendCommand(service, id, CommandEnum.WEATHER_COMFORT_ST_SETALLFRONTS, frontsEnabled);
    }

    /**
     * Set activation of sun tracking on specific front.
     * 
     * @param service
     * @param id
     * @param frontNum
     * @param isEnabled
     */
    public static void setSunTrackingOnSpecificFront(CommandService service, BaseIdentifier id, int frontNum,
	    boolean isEnabled)
    {
	// frontNum is passed on without a range check here.
	sendCommand(service, id, CommandEnum.WEATHER_COMFORT_ST_SETFRONTENABLED, frontNum, isEnabled);
    }

    /**
     * Set home in presence mode for swc with firmware version 5.3.1.
     * 
     * @param service
     * @param id
     */
    public static void setPresence(CommandService service, BaseIdentifier id)
    {
	sendCommand(service, id, CommandEnum.WEATHER_COMFORT531_SETPRESENCE, true);
    }

    /**
     * Set home in absence mode for swc with firmware version 5.3.1.
     * 
     * @param service
     * @param id
     */
    public static void setAbsence(CommandService service, BaseIdentifier id)
    {
	// Absence sends false and presence sends true, each under its own command code.
	sendCommand(service, id, CommandEnum.WEATHER_COMFORT531_SETABSENCE, false);
    }
}
