package com.welvera.android.domovea.connector;

import java.util.List;

/**
 * Receives the connection events of a connector (implemented by ConnectionServiceImpl).
 */
public interface ConnectionListener {

	/** The connection to the server was lost. */
	void fireConnectionLose();

	/** The server's configuration changed; newVersion is its new custom configuration version. */
	void fireConfigurationChanged(String newVersion);

	/** The user profiles with these ids changed on the server. */
	void fireProfileChanged(List<Integer> ids);

	/** The house went online (true) or offline (false). */
	void fireServerDisponibility(boolean value);

	/** The server announced that it is closing the connection. */
	void fireServerClosing();
}
