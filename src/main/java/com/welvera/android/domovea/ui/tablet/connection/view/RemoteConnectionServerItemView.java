/*
 * Before the card can work, initBackView must run: it keeps the manager, the adapter and the
 * portal task, fills the form from the stored remote user and loads the stored houses. Which parts
 * show is worked out in updateContent from four things: the editing flag, the stored user, the
 * connection state and the house count. It runs after a change of editing mode, after each load of
 * the houses and after a login fails. A login first saves the entered account. If a connection is
 * open, it closes it through CloseConnectionAsyncTask, which then starts the portal task;
 * otherwise it starts the portal task directly.
 */
package com.welvera.android.domovea.ui.tablet.connection.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.connection.ConnectToPortalAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.ui.tablet.connection.RemoteServerAdapter;

import java.util.List;

/**
 * The card of the remote houses: the portal login form (e-mail, password, remember), and the list
 * of the account's houses (tap to connect). The form shows in editing mode, and whenever the houses
 * cannot be opened without logging in (no account, no house known, or no stored password while
 * the portal session is closed). A successful login stores the account's houses and lists them.
 */
public class RemoteConnectionServerItemView extends ConnectionServerItemView {

	private final View loginLayout;
	private final EditText loginEdit;
	private final EditText passwordEdit;
	private final ToggleButton rememberToggle;
	private final Button connectButton;
	private final ProgressBar loginProgress;
	private final View housesLayout;
	private final ListView serverListView;
	private final TextView noHouseText;

	/**
	 * Stays null until initBackView runs; until then only the form shows and a tap on connect does
	 * nothing.
	 */
	private Manager manager;
	private RemoteServerAdapter remoteServerAdapter;
	private ConnectToPortalAsyncTask.Retryable connectToPortalAsyncTask;
	/**
	 * At most one close task is kept; it clears this field itself once its background work ends.
	 */
	private CloseConnectionAsyncTask closeConnectionAsyncTask;

	public RemoteConnectionServerItemView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.tablet_connection_view_remoteconnectionserveritemview);
		loginLayout = findViewById(R.id.remote_login_layout);
		loginEdit = (EditText) findViewById(R.id.remote_login_edit_text);
		passwordEdit = (EditText) findViewById(R.id.remote_password_edit_text);
		rememberToggle = (ToggleButton) findViewById(R.id.remote_remember_password_toggle);
		connectButton = (Button) findViewById(R.id.remote_connect_button);
		loginProgress = (ProgressBar) findViewById(R.id.remote_login_progress);
		housesLayout = findViewById(R.id.remote_houses_layout);
		serverListView = (ListView) findViewById(R.id.remote_server_list_view);
		noHouseText = (TextView) findViewById(R.id.remote_no_house_text);

		loginProgress.setVisibility(View.GONE);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// Stays until updateContent puts the account name here.
		summaryText.setText(R.string.remote_access_not_configured_key);
	}

	/**
	 * Fills the form with the stored account and lists its known houses.
	 * 
	 * @param connectToPortalAsyncTask
	 *            already bound by the fragment
	 */
	public void initBackView(Manager manager, RemoteServerAdapter remoteServerAdapter, ConnectToPortalAsyncTask.Retryable connectToPortalAsyncTask) {
		this.manager = manager;
		this.remoteServerAdapter = remoteServerAdapter;
		this.connectToPortalAsyncTask = connectToPortalAsyncTask;
		serverListView.setAdapter(remoteServerAdapter);
		serverListView.setOnItemClickListener(remoteServerAdapter);

		User remoteUser = manager.getBusinessService(ServerService.class).getRemoteUser();
		if (remoteUser != null) {
			// The e-mail is shown when present, otherwise the user name.
			loginEdit.setText(remoteUser.userMail != null ? remoteUser.userMail : remoteUser.userName);
			// The password is filled only when the account chose to keep it; otherwise the field
			// is cleared.
			passwordEdit.setText(remoteUser.savePassword ? remoteUser.userPassword : null);
			rememberToggle.setChecked(remoteUser.savePassword);
		}
		// This ends in updateContent, so the card matches the stored state at once.
		loadHouses();
	}

	@Override
	protected void onEditingModeApplied(boolean isEditing) {
		updateContent();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (closeConnectionAsyncTask != null) {
			closeConnectionAsyncTask.clean();
			closeConnectionAsyncTask = null;
		}
		super.onDetachedFromWindow();
	}

	/*
	 * Private
	 */

	private void loadHouses() {
		List<Server> houses = manager.getBusinessService(ServerService.class).getRemoteHouses();
		// Houses are ordered before the adapter gets them, then the adapter is refreshed and the
		// layout recomputed.
		Server.orderServerList(houses);
		remoteServerAdapter.setServerList(houses);
		remoteServerAdapter.refresh();
		updateContent();
	}

	private void updateContent() {
		if (manager == null) {
			loginLayout.setVisibility(View.VISIBLE);
			housesLayout.setVisibility(View.GONE);
			return;
		}
		User remoteUser = manager.getBusinessService(ServerService.class).getRemoteUser();
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		// The portal counts as open only when a connection exists and its type is WEB, not when
		// the open connection is a house.
		boolean portalOpen = connectionService.isConnected() && connectionService.getServerType() == ServerType.WEB;
		// A stored user who kept a password can open houses with no connection; a user without a
		// saved password needs the portal open. With no stored user it is always false.
		boolean canOpenHouses = remoteUser != null && (portalOpen || (remoteUser.savePassword && remoteUser.userPassword != null));
		boolean hasHouses = remoteServerAdapter.getCount() > 0;

		// When not editing and houses can be opened, 3 houses hide the form, while 0 houses show
		// it.
		boolean showForm = isEditing() || !canOpenHouses || !hasHouses;
		loginLayout.setVisibility(showForm ? View.VISIBLE : View.GONE);
		// After a login to an account without house, the list part tells so.
		housesLayout.setVisibility(hasHouses || portalOpen ? View.VISIBLE : View.GONE);
		// Only seen while the houses part shows, that is with the portal open and no house.
		noHouseText.setVisibility(hasHouses ? View.GONE : View.VISIBLE);

		if (remoteUser != null) {
			summaryText.setText(remoteUser.userMail != null ? remoteUser.userMail : remoteUser.userName);
		} else {
			summaryText.setText(R.string.remote_access_not_configured_key);
		}
	}

	private void login() {
		String login = loginEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		// The login is trimmed but the password is not, and a blank field only raises the alert,
		// with nothing saved.
		if (login.length() == 0 || password.length() == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setMessage(R.string.remote_login_missing_key);
			dialog.setPositiveButton(R.string.ok_key, null);
			dialog.create().show();
			return;
		}
		if (manager == null || connectToPortalAsyncTask == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the form is disabled.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);

		// Stored first: a refused login then clears the stored password of this account.
		manager.getBusinessService(ServerService.class).saveRemoteConfiguration(login, password, rememberToggle.isChecked());

		setLoginRunning(true);
		// The first runnable reloads the stored houses and the second only recomputes the layout;
		// each ends the running state first.
		final ConnectToPortalAsyncTask.ConnectToPortalParams params = new ConnectToPortalAsyncTask.ConnectToPortalParams(new Runnable() {
			@Override
			public void run() {
				setLoginRunning(false);
				loadHouses();
			}
		}, new Runnable() {
			@Override
			public void run() {
				setLoginRunning(false);
				updateContent();
			}
		}, password);

		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		// Either kind of open connection, house or portal, is closed before logging in.
		if (connectionService.isConnected()) {
			// The portal login needs a closed connection.
			if (closeConnectionAsyncTask != null) {
				// A close task still pending is cleaned before the new one takes its place.
				closeConnectionAsyncTask.clean();
			}
			closeConnectionAsyncTask = new CloseConnectionAsyncTask(params);
			closeConnectionAsyncTask.execute();
		} else {
			connectToPortalAsyncTask.execute(params);
		}
	}

	private void setLoginRunning(boolean running) {
		connectButton.setEnabled(!running);
		loginEdit.setEnabled(!running);
		passwordEdit.setEnabled(!running);
		loginProgress.setVisibility(running ? View.VISIBLE : View.GONE);
	}

	/**
	 * Closes the open connection (portal session or house), then starts the portal login.
	 */
	private class CloseConnectionAsyncTask extends BasicAsyncTask<Void, Void, Void> {
		private final ConnectToPortalAsyncTask.ConnectToPortalParams params;

		CloseConnectionAsyncTask(ConnectToPortalAsyncTask.ConnectToPortalParams params) {
			this.params = params;
		}

		@Override
		protected Void doInBackgroundManaged(Void... ignore) throws Throwable {
			manager.getBusinessService(ConnectionService.class).closeConnection();
			return null;
		}

		@Override
		protected void doFinallyAfterInBackground() {
			super.doFinallyAfterInBackground();
			// Clearing the field here leaves onDetachedFromWindow nothing to clean once the close
			// is done.
			closeConnectionAsyncTask = null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			// The portal login starts only after the close succeeded.
			connectToPortalAsyncTask.execute(params);
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			// On a failed close the portal task never runs; the form is enabled again and an error
			// shows.
			setLoginRunning(false);
			showErrorDialog(getContext(), R.string.connection_failed_key);
		}
	}
}
