package com.welvera.android.domovea.connector;

import android.content.Context;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.connector.ice.IceServerConnector;
import com.welvera.android.domovea.connector.ws.WebServerConnector;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.ServicesConstants;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.InitializationData;
import com.zeroc.Ice.Util;

import java.util.Properties;

/**
 * Builds the connector of a server: the LOCAL_ICE connector for a house server on the local
 * network, the WEB connector for the remote portal. Ports and the portal address are resources.
 */
public class ServerConnectorFactory {

	/** Largest Ice message, in KB: the configuration and the images can pass the 1 MB default. */
	private static final String ICE_MESSAGE_SIZE_MAX_KB = "10240";

	private final Context context;

	public ServerConnectorFactory(Context context) {
		this.context = context;
	}

	/**
	 * What a connector needs to reach the server and log in as the user: a local server is reached
	 * at its host name with the local user (the default local user when it has no name), the
	 * portal with the user's e-mail. Null when the server or the user cannot be reached with.
	 */
	public static HostSettings buildHostSettings(Server server, User user) {
		if (server == null || user == null) {
			return null;
		}
		HostSettings hostSettings = new HostSettings();
		hostSettings.localServer = server.localServer;
		hostSettings.serverGUID = server.serverGUID;
		hostSettings.userPassword = user.userPassword;
		if (server.localServer) {
			if (server.hostName == null || server.hostName.trim().length() == 0) {
				return null;
			}
			hostSettings.hostName = server.hostName.trim();
			hostSettings.userName = user.userName != null ? user.userName : ServicesConstants.LOCAL_USER_NAME;
		} else {
			hostSettings.userName = user.userMail != null ? user.userMail : user.userName;
			if (hostSettings.userName == null) {
				return null;
			}
		}
		return hostSettings;
	}

	/**
	 * A new, not yet connected connector for these settings.
	 *
	 * @param connectTimeout milliseconds to wait for the connection
	 * @param readTimeout    milliseconds to wait for an answer
	 */
	public ServerConnector getServerConnector(HostSettings hostSettings, int connectTimeout, int readTimeout) {
		if (hostSettings.localServer) {
			InitializationData initializationData = new InitializationData();
			initializationData.properties = Util.createProperties();
			Properties properties = Manager.getIceProperties(connectTimeout, readTimeout);
			for (String name : properties.stringPropertyNames()) {
				initializationData.properties.setProperty(name, properties.getProperty(name));
			}
			initializationData.properties.setProperty("Ice.MessageSizeMax", ICE_MESSAGE_SIZE_MAX_KB);
			Communicator communicator = Util.initialize(initializationData);
			return new IceServerConnector(context, communicator, context.getResources().getInteger(R.integer.ice_port));
		}
		return new WebServerConnector(context, context.getResources().getString(R.string.portal_base_url), connectTimeout,
				readTimeout);
	}
}
