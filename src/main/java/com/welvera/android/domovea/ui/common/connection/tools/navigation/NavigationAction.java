package com.welvera.android.domovea.ui.common.connection.tools.navigation;

import com.welvera.android.domovea.bo.Server;

/**
 * What a row of a server list does when tapped, with the icon the row shows for it.
 */
public class NavigationAction {

	/** Icon shown at the end of the row. */
	public final int drawableId;
	/** Text of a row that stands for no server (add a house, remote access), 0 when none. */
	public final int labelId;
	/** True when the row shows whether its server answers (a connection row). */
	public final boolean showServerAvailability;
	private final ServerAction serverAction;

	public NavigationAction(int drawableId, ServerAction serverAction, boolean showServerAvailability) {
		this(drawableId, 0, serverAction, showServerAvailability);
	}

	public NavigationAction(int drawableId, int labelId, ServerAction serverAction, boolean showServerAvailability) {
		this.drawableId = drawableId;
		this.labelId = labelId;
		this.serverAction = serverAction;
		this.showServerAvailability = showServerAvailability;
	}

	/**
	 * Runs the action for the server of the row (null for a row without server).
	 */
	public void run(Server server) {
		serverAction.run(server);
	}
}
