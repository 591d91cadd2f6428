package com.welvera.android.domovea.services.command;

import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.services.command.response.CommandResponse;

/**
 * 
 * The CommandService is the service used to send command either to the web
 * server or local server.
 * 
 */
public interface CommandService {
    /**
     * 
     * Send a command to the server (web or local) through the current
     * connector
     * 
     * @param command
     *            The command to send
     * @return the {@link CommandResponse} from the current connector, or a
     *         failed {@link CommandResponse} if not connected.
     */
    public CommandResponse sendCommand(Command command);

    /**
     * 
     * Return the type of the current connector or null if not connected
     * 
     * @return the {@link ServerType} of the current connector, or null
     */
    public ServerType getServerType();

}
