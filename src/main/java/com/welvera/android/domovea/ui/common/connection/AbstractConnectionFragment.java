/*
 * Base fragment holding reusable connect and autoconnect task wrappers plus an action to run after
 * a successful connection. onDestroy cleans both wrappers before the fragment's own destruction
 * proceeds.
 */
package com.welvera.android.domovea.ui.common.connection;

import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationActionRepository;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

public abstract class AbstractConnectionFragment extends BindedDomoveaFragment {
	protected AutoconnectToServerAsyncTask.Retryable autoconnectToServerAsyncTask = new AutoconnectToServerAsyncTask.Retryable();
	protected ConnectToServerAsyncTask.Retryable connectToServerAsyncTask = new ConnectToServerAsyncTask.Retryable();
	protected Runnable actionIfConnectionSucceed;
	protected NavigationActionRepository navigationActionRepository;
	
	/**
	 * Only stores the action; subclasses decide when to hand it to a task.
	 */
	public void setConnectionAction(Runnable actionIfConnectionSucceed) {
		this.actionIfConnectionSucceed = actionIfConnectionSucceed;
	}
	
	@Override
	public void onDestroy() {
		connectToServerAsyncTask.clean();
		autoconnectToServerAsyncTask.clean();
		
		super.onDestroy();
	}
}
