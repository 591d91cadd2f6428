// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; it is the house server's Ice side for the LOCAL_ICE connector.
package com.welvera.standin;

import com.zeroc.Ice.Blobject;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Current;
import com.zeroc.Ice.InitializationData;
import com.zeroc.Ice.InputStream;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.ObjectNotExistException;
import com.zeroc.Ice.OperationNotExistException;
import com.zeroc.Ice.OutputStream;
import com.zeroc.Ice.Util;

/**
 * The Ice object "house": every operation takes one string (the request JSON) and returns one string
 * (the answer JSON), both in encapsulations; the operation name picks the work in the
 * {@link Dispatcher}, the same one the HTTP side uses.
 */
final class IceFront implements Blobject {

	static final String IDENTITY = "house";

	private final Dispatcher dispatcher;
	private Communicator communicator;
	private ObjectAdapter adapter;

	IceFront(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/** Starts the communicator and the adapter on 127.0.0.1:port. */
	void start(String host, int port) {
		InitializationData init = new InitializationData();
		init.properties = Util.createProperties();
		init.properties.setProperty("Ice.Warn.Connections", "0");
		// configurations and base64 pictures are larger than Ice's 1 MB default
		init.properties.setProperty("Ice.MessageSizeMax", "20480");
		init.properties.setProperty("Ice.ThreadPool.Server.Size", "2");
		init.properties.setProperty("Ice.ThreadPool.Server.SizeMax", "8");
		communicator = Util.initialize(init);
		try {
			adapter = communicator.createObjectAdapterWithEndpoints("StandInHouse", "tcp -h " + host + " -p " + port);
			adapter.add(this, Util.stringToIdentity(IDENTITY));
			adapter.activate();
		} catch (RuntimeException e) {
			communicator.destroy();
			communicator = null;
			throw e;
		}
	}

	void stop() {
		if (communicator != null) {
			communicator.destroy();
			communicator = null;
			adapter = null;
		}
	}

	@Override
	public com.zeroc.Ice.Object.Ice_invokeResult ice_invoke(byte[] inEncaps, Current current) {
		if (current.operation.startsWith("ice_")) {
			return builtIn(inEncaps, current);
		}
		String request = "";
		if (inEncaps != null && inEncaps.length > 6) {
			InputStream in = new InputStream(current.adapter.getCommunicator(), inEncaps);
			in.startEncapsulation();
			request = in.readString();
			in.endEncapsulation();
		}
		String authorization = current.ctx == null ? null : current.ctx.get("Authorization");
		String answer = dispatcher.handle(Dispatcher.Transport.ICE, current.operation, request, authorization);
		OutputStream out = new OutputStream(current.adapter.getCommunicator());
		out.startEncapsulation();
		out.writeString(answer);
		out.endEncapsulation();
		return new com.zeroc.Ice.Object.Ice_invokeResult(true, out.finished());
	}

	/**
	 * The operations every Ice object has (ice_ping, ice_isA, ice_id, ice_ids): a Blobject gets
	 * them too. A house that is off line does not exist for them.
	 */
	private com.zeroc.Ice.Object.Ice_invokeResult builtIn(byte[] inEncaps, Current current) {
		if (!dispatcher.houseOnline()) {
			throw new ObjectNotExistException(current.id, current.facet, current.operation);
		}
		OutputStream out = new OutputStream(current.adapter.getCommunicator());
		out.startEncapsulation();
		switch (current.operation) {
			case "ice_ping":
				break;
			case "ice_isA":
				out.writeBool(true);
				break;
			case "ice_id":
				out.writeString("::Ice::Object");
				break;
			case "ice_ids":
				out.writeStringSeq(new String[] { "::Ice::Object" });
				break;
			default:
				throw new OperationNotExistException(current.id, current.facet, current.operation);
		}
		out.endEncapsulation();
		return new com.zeroc.Ice.Object.Ice_invokeResult(true, out.finished());
	}
}
