package com.welvera.android.domovea.connector.ice;

import android.content.Context;

import com.welvera.android.domovea.connector.HostSettings;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.ws.AbstractServerConnector;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.LocalException;
import com.zeroc.Ice.ObjectPrx;
import com.zeroc.Ice.OperationMode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Connector of a house server on the local network (ServerType.LOCAL_ICE): each operation is an
 * Ice dynamic invocation on the object "house", its JSON request and response each encapsulated as
 * one string; the login token goes in the request context. Status changes come from the polled
 * events.
 */
public class IceServerConnector extends AbstractServerConnector {

	private final Communicator communicator;
	private final int port;
	private volatile ObjectPrx proxy;

	/**
	 * @param communicator the communicator the connector uses and destroys at disconnect
	 * @param port         Ice port of the house server
	 */
	public IceServerConnector(Context context, Communicator communicator, int port) {
		super(context);
		this.communicator = communicator;
		this.port = port;
	}

	@Override
	public ServerType getServerType() {
		return ServerType.LOCAL_ICE;
	}

	@Override
	protected void openTransport(HostSettings hostSettings) throws IOException {
		if (hostSettings.hostName == null || hostSettings.hostName.trim().length() == 0) {
			throw new IOException("No server address");
		}
		try {
			proxy = communicator.stringToProxy("house:tcp -h " + hostSettings.hostName.trim() + " -p " + port);
		} catch (LocalException e) {
			throw new IOException("Bad server address " + hostSettings.hostName, e);
		}
	}

	@Override
	protected String transport(String operation, String request) throws IOException {
		ObjectPrx house = proxy;
		if (house == null) {
			throw new IOException("Not connected");
		}
		try {
			com.zeroc.Ice.OutputStream out = new com.zeroc.Ice.OutputStream(communicator);
			out.startEncapsulation();
			out.writeString(request);
			out.endEncapsulation();
			Map<String, String> context = new HashMap<String, String>();
			String authorization = getAuthorization();
			if (authorization != null) {
				context.put("Authorization", authorization);
			}
			com.zeroc.Ice.Object.Ice_invokeResult result = house.ice_invoke(operation, OperationMode.Normal, out.finished(), context);
			if (!result.returnValue) {
				throw new IOException("Server exception for " + operation);
			}
			com.zeroc.Ice.InputStream in = new com.zeroc.Ice.InputStream(communicator, result.outParams);
			in.startEncapsulation();
			String response = in.readString();
			in.endEncapsulation();
			return response;
		} catch (LocalException e) {
			throw new IOException(operation + ": " + e, e);
		}
	}

	@Override
	protected void closeTransport() {
		proxy = null;
		try {
			communicator.destroy();
		} catch (LocalException e) {
			// Already destroyed
		}
	}

	@Override
	protected boolean statusesFromEvents() {
		return true;
	}
}
