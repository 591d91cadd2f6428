/*
 * Routes each command to the server connector held in the shared ServicesContext, or reports not
 * connected when that field is null; getServerType makes the same null check.
 */
package com.welvera.android.domovea.services.command;

import android.util.Log;

import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.command.response.CommandResponse;

/**
 * 
 * Implementation of {@link CommandService}
 *
 */
public class CommandServiceImpl implements CommandService {

  private static final String TAG = CommandServiceImpl.class.getName();

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public CommandResponse sendCommand(Command command) {

    // The field is read once into a local so the null check and the send use the same connector
    // even if the shared field changes between them.
    ServerConnector currentConnector = ServicesContext.getInstance().currentConnector;

    if (null == currentConnector) {
      Log.w(TAG, "Not connected. Could not send the command");
      return new CommandResponse(false);
    } else {
      return currentConnector.sendCommand(command);
    }
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public ServerType getServerType() {

    ServerConnector currentConnector = ServicesContext.getInstance().currentConnector;
    return (null == currentConnector ? null : currentConnector.getServerType());
  }

}
