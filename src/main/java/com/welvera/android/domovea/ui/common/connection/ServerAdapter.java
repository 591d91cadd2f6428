package com.welvera.android.domovea.ui.common.connection;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckServerAvailabilityAction;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the connection screens. Subclasses choose the rows (getCount, getItem, getItemId,
 * getItemViewType) among these view types:
 * <ul>
 * <li>{@link #VIEW_TYPE_SERVER}: a saved local server; tapping it runs the server action. With a
 * delete action and a list view, a horizontal swipe shows its delete button.</li>
 * <li>{@link #VIEW_TYPE_NO_LOCAL_SERVER}: the add-a-local-house row ({@link #noLocalServerViewModel}).</li>
 * <li>{@link #VIEW_TYPE_REMOTE_CONFIGURATION}: the remote access row ({@link #remoteServerViewModel}).</li>
 * <li>{@link #VIEW_TYPE_EDIT_SERVER}: a saved server being edited: rename on tap, delete with its
 * minus then its delete button, drag handle to reorder.</li>
 * <li>{@link #VIEW_TYPE_REMOTE_SERVER}: a remote house; tapping it runs the server action.</li>
 * </ul>
 */
public abstract class ServerAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener,
		CheckServerAvailabilityAction.AvailabilityListener {

	public static final int VIEW_TYPE_SERVER = 0;
	public static final int VIEW_TYPE_NO_LOCAL_SERVER = 1;
	public static final int VIEW_TYPE_REMOTE_CONFIGURATION = 2;
	public static final int VIEW_TYPE_EDIT_SERVER = 3;
	public static final int VIEW_TYPE_REMOTE_SERVER = 4;
	private static final int VIEW_TYPE_COUNT = 5;

	/**
	 * A row that stands for no server: its action and its text.
	 */
	public static class NavigationViewModel {
		public final NavigationAction navigationAction;
		public final int labelId;

		public NavigationViewModel(NavigationAction navigationAction, int defaultLabelId) {
			this.navigationAction = navigationAction;
			this.labelId = navigationAction.labelId != 0 ? navigationAction.labelId : defaultLabelId;
		}
	}

	private static class ServerViewHolder {
		ImageView stateImage;
		ProgressBar stateProgress;
		TextView name;
		Button deleteButton;
		ImageView actionImage;
	}

	private static class EditServerViewHolder {
		ImageView deleteModeButton;
		TextView name;
		Button deleteButton;
		ImageView renameButton;
	}

	/** The servers shown, as given to {@link #setServerList(List)} (not copied). */
	public List<Server> serverList = new ArrayList<Server>();
	protected NavigationViewModel noLocalServerViewModel;
	protected NavigationViewModel remoteServerViewModel;
	protected final NavigationAction serverNavigationAction;
	protected final CheckServerAvailabilityAction checkServerAvailabilityAction;
	protected final ListView listView;
	protected final Runnable deleteAction;

	private Server serverInSwipeMode;
	private Server serverInDeleteMode;

	/**
	 * @param savedInstanceState
	 *            state of the screen; the rows need none of it
	 * @param noLocalServerNavigationAction
	 *            action of the add-a-local-house row, may be null
	 * @param serverNavigationAction
	 *            action of the server rows, may be null
	 * @param checkServerAvailabilityAction
	 *            shows whether the servers answer when the server action asks for it, may be null
	 * @param listView
	 *            the list showing this adapter: its item clicks come here, and with a delete action
	 *            its swipes; may be null
	 * @param deleteAction
	 *            run by the delete button of the row in swipe or delete mode, may be null
	 */
	public ServerAdapter(Context ctx, Bundle savedInstanceState, NavigationAction noLocalServerNavigationAction,
			NavigationAction serverNavigationAction, CheckServerAvailabilityAction checkServerAvailabilityAction,
			ListView listView, Runnable deleteAction) {
		super(ctx);
		this.serverNavigationAction = serverNavigationAction;
		this.checkServerAvailabilityAction = checkServerAvailabilityAction;
		this.listView = listView;
		this.deleteAction = deleteAction;
		if (noLocalServerNavigationAction != null) {
			noLocalServerViewModel = new NavigationViewModel(noLocalServerNavigationAction, R.string.add_local_house_key);
		}
		if (listView != null) {
			listView.setOnItemClickListener(this);
			if (deleteAction != null) {
				listView.setOnTouchListener(new SwipeDetector());
			}
		}
	}

	/*
	 * Public
	 */

	/**
	 * Shows these servers. The list is kept as is, so adapters given the same list see the same
	 * changes.
	 */
	public void setServerList(List<Server> serverList) {
		this.serverList = serverList != null ? serverList : new ArrayList<Server>();
		if (serverInSwipeMode != null && !this.serverList.contains(serverInSwipeMode)) {
			serverInSwipeMode = null;
		}
		if (serverInDeleteMode != null && !this.serverList.contains(serverInDeleteMode)) {
			serverInDeleteMode = null;
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets the action of the remote access row; null removes the row.
	 */
	public void setRemoteConfigurationSettings(NavigationAction navigationAction) {
		remoteServerViewModel = navigationAction != null ? new NavigationViewModel(navigationAction, R.string.remote_access_key) : null;
		notifyDataSetChanged();
	}

	/**
	 * Checks again whether the servers answer (when the rows show it) and redraws the rows.
	 */
	public void refresh() {
		if (showsAvailability()) {
			for (Server server : new ArrayList<Server>(serverList)) {
				checkServerAvailabilityAction.check(server, this);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Moves the server at position from to position to, the servers between shifting by one (as
	 * the stored order does).
	 */
	public void switchItems(int from, int to) {
		if (from == to || from < 0 || to < 0 || from >= serverList.size() || to >= serverList.size()) {
			return;
		}
		Server moved = serverList.remove(from);
		serverList.add(to, moved);
		notifyDataSetChanged();
	}

	/**
	 * The server whose delete button was shown by a swipe, null when none.
	 */
	public Server getServerInSwipeMode() {
		return serverInSwipeMode;
	}

	/**
	 * The server whose delete button was shown by its minus button, null when none.
	 */
	public Server getServerInDeleteMode() {
		return serverInDeleteMode;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		Object item = getItem(position);
		switch (viewType) {
		case VIEW_TYPE_EDIT_SERVER:
			return getEditServerView((Server) item, convertView);
		case VIEW_TYPE_NO_LOCAL_SERVER:
		case VIEW_TYPE_REMOTE_CONFIGURATION:
			return getNavigationView((NavigationViewModel) item, convertView);
		default:
			return getServerView((Server) item, convertView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent instanceof ListView) {
			position -= ((ListView) parent).getHeaderViewsCount();
		}
		if (position < 0 || position >= getCount()) {
			return;
		}
		// A tap anywhere first closes an open delete button.
		if (serverInSwipeMode != null || serverInDeleteMode != null) {
			serverInSwipeMode = null;
			serverInDeleteMode = null;
			notifyDataSetChanged();
			return;
		}
		Object item = getItem(position);
		switch (getItemViewType(position)) {
		case VIEW_TYPE_EDIT_SERVER:
			showRenameDialog((Server) item);
			break;
		case VIEW_TYPE_NO_LOCAL_SERVER:
		case VIEW_TYPE_REMOTE_CONFIGURATION:
			((NavigationViewModel) item).navigationAction.run(null);
			break;
		default:
			if (serverNavigationAction != null) {
				serverNavigationAction.run((Server) item);
			}
			break;
		}
	}

	@Override
	public void onAvailabilityChecked(Server server, boolean available, boolean changed) {
		if (changed) {
			notifyDataSetChanged();
		}
	}

	/*
	 * Rows
	 */

	private boolean showsAvailability() {
		return checkServerAvailabilityAction != null && serverNavigationAction != null && serverNavigationAction.showServerAvailability;
	}

	/**
	 * The given row view when it is a server row, else a new one; its tag is its holder.
	 */
	private View getServerCell(View convertView) {
		if (convertView != null && convertView.getTag() instanceof ServerViewHolder) {
			return convertView;
		}
		View view = inflater.inflate(R.layout.common_connection_server_cell, null);
		ServerViewHolder holder = new ServerViewHolder();
		holder.stateImage = (ImageView) view.findViewById(R.id.server_state_image);
		holder.stateProgress = (ProgressBar) view.findViewById(R.id.server_state_progress);
		holder.name = (TextView) view.findViewById(R.id.server_name);
		holder.deleteButton = (Button) view.findViewById(R.id.delete_button);
		holder.actionImage = (ImageView) view.findViewById(R.id.action_image);
		view.setTag(holder);
		return view;
	}

	private View getServerView(final Server server, View convertView) {
		View view = getServerCell(convertView);
		ServerViewHolder holder = (ServerViewHolder) view.getTag();

		holder.name.setText(getServerName(server));

		if (showsAvailability()) {
			Boolean available = checkServerAvailabilityAction.getAvailability(server);
			if (available == null) {
				holder.stateImage.setVisibility(View.GONE);
				holder.stateProgress.setVisibility(View.VISIBLE);
				checkServerAvailabilityAction.check(server, this);
			} else {
				holder.stateProgress.setVisibility(View.GONE);
				holder.stateImage.setVisibility(View.VISIBLE);
				holder.stateImage.setImageResource(available ? R.drawable.connection_server_available : R.drawable.connection_server_unavailable);
			}
		} else {
			holder.stateImage.setVisibility(View.GONE);
			holder.stateProgress.setVisibility(View.GONE);
		}

		if (serverNavigationAction != null) {
			holder.actionImage.setVisibility(View.VISIBLE);
			holder.actionImage.setImageResource(serverNavigationAction.drawableId);
		} else {
			holder.actionImage.setVisibility(View.GONE);
		}

		boolean swiped = server == serverInSwipeMode;
		holder.deleteButton.setVisibility(swiped ? View.VISIBLE : View.GONE);
		holder.deleteButton.setOnClickListener(swiped ? deleteClickListener : null);
		return view;
	}

	private View getNavigationView(NavigationViewModel viewModel, View convertView) {
		View view = getServerCell(convertView);
		ServerViewHolder holder = (ServerViewHolder) view.getTag();

		holder.name.setText(viewModel.labelId);
		holder.stateImage.setVisibility(View.GONE);
		holder.stateProgress.setVisibility(View.GONE);
		holder.deleteButton.setVisibility(View.GONE);
		holder.deleteButton.setOnClickListener(null);
		holder.actionImage.setVisibility(View.VISIBLE);
		holder.actionImage.setImageResource(viewModel.navigationAction.drawableId);
		return view;
	}

	private View getEditServerView(final Server server, View convertView) {
		View view = convertView;
		EditServerViewHolder holder;
		if (view != null && view.getTag() instanceof EditServerViewHolder) {
			holder = (EditServerViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.common_connection_editserver_cell, null);
			holder = new EditServerViewHolder();
			holder.deleteModeButton = (ImageView) view.findViewById(R.id.delete_mode_button);
			holder.name = (TextView) view.findViewById(R.id.server_name);
			holder.deleteButton = (Button) view.findViewById(R.id.delete_button);
			holder.renameButton = (ImageView) view.findViewById(R.id.rename_button);
			view.setTag(holder);
		}

		holder.name.setText(getServerName(server));

		boolean inDeleteMode = server == serverInDeleteMode;
		holder.deleteModeButton.setVisibility(deleteAction != null ? View.VISIBLE : View.GONE);
		holder.deleteModeButton.setImageResource(inDeleteMode ? R.drawable.buttons_b_delete_mode_on : R.drawable.buttons_b_delete_mode);
		holder.deleteModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serverInSwipeMode = null;
				serverInDeleteMode = server == serverInDeleteMode ? null : server;
				notifyDataSetChanged();
			}
		});
		holder.deleteButton.setVisibility(inDeleteMode ? View.VISIBLE : View.GONE);
		holder.deleteButton.setOnClickListener(inDeleteMode ? deleteClickListener : null);
		holder.renameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenameDialog(server);
			}
		});
		return view;
	}

	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete action reads the server in swipe or delete mode, so the modes are cleared
			// only after it ran.
			if (deleteAction != null) {
				deleteAction.run();
			}
			serverInSwipeMode = null;
			serverInDeleteMode = null;
			notifyDataSetChanged();
		}
	};

	private static String getServerName(Server server) {
		if (server.friendlyName != null && server.friendlyName.length() > 0) {
			return server.friendlyName;
		}
		return server.netbiosName != null ? server.netbiosName : server.hostName;
	}

	/*
	 * Rename
	 */

	private void showRenameDialog(final Server server) {
		final EditText nameEdit = new EditText(ctx);
		nameEdit.setId(R.id.rename_edit_text);
		nameEdit.setSingleLine(true);
		nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		nameEdit.setText(getServerName(server));
		nameEdit.setSelection(nameEdit.getText().length());

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.rename_house_key);
		builder.setView(nameEdit);
		builder.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameEdit.getText().toString().trim();
				if (name.length() > 0) {
					renameServer(server, name);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel_key, null);
		builder.create().show();
	}

	/**
	 * Stores the new name through the server service (reached by binding the Manager, since the
	 * adapter is not given it), then redraws the rows.
	 */
	private void renameServer(final Server server, final String name) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				try {
					Manager manager = ((Manager.LocalBinder) service).getService();
					server.friendlyName = name;
					manager.getBusinessService(ServerService.class).updateServer(server);
					notifyDataSetChanged();
				} finally {
					ctx.unbindService(this);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		};
		ctx.bindService(new Intent(ctx, Manager.class), connection, Context.BIND_AUTO_CREATE);
	}

	/*
	 * Swipe
	 */

	/**
	 * A horizontal swipe over a server row shows its delete button (or hides it when shown).
	 */
	private class SwipeDetector implements View.OnTouchListener {
		private final int touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
		private float downX;
		private float downY;
		private int downPosition = AdapterView.INVALID_POSITION;
		private boolean swiping = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downPosition = listView.pointToPosition((int) downX, (int) downY);
				swiping = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (swiping) {
					return true;
				}
				if (downPosition != AdapterView.INVALID_POSITION) {
					float dx = Math.abs(event.getX() - downX);
					float dy = Math.abs(event.getY() - downY);
					int position = downPosition - listView.getHeaderViewsCount();
					if (dx > touchSlop && dx > 2 * dy && position >= 0 && position < getCount()
							&& getItemViewType(position) == VIEW_TYPE_SERVER) {
						swiping = true;
						Server server = (Server) getItem(position);
						serverInDeleteMode = null;
						serverInSwipeMode = server == serverInSwipeMode ? null : server;
						notifyDataSetChanged();
						// The list must not take the swipe as a tap or a scroll.
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						listView.onTouchEvent(cancel);
						cancel.recycle();
						return true;
					}
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean consumed = swiping;
				swiping = false;
				downPosition = AdapterView.INVALID_POSITION;
				return consumed;
			default:
				return swiping;
			}
		}
	}
}
