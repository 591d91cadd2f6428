package com.welvera.android.domovea.ui.common.connection.tools.navigation;

import com.welvera.android.domovea.bo.Server;

/**
 * Something done with a server picked in a list: connect to it, add one, ...
 */
public interface ServerAction {

	/**
	 * @param server
	 *            the server of the row, null for a row that stands for no particular server (add a
	 *            house, remote access)
	 */
	void run(Server server);
}
