/*
 * Backs the list of discovered servers, kept sorted by display name with one entry per udn, and
 * turns a row tap into an add-server request. Incoming servers go through addOrReplace and then
 * notifyDataSetChanged, which re-sorts before refreshing the view. The list is saved and restored
 * under the "serverInfoArrayList" bundle key.
 */
package com.welvera.android.domovea.ui.common.connection.local;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.network.ServerInfo;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalServerDiscoverAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	public static class ServerInfoViewHolder {

		public TextView serverName;
	}

	private ArrayList<ServerInfo> serverInfoList;
	private AddLocalConnectionFragment.RetryableAddLocalServerAsyncTask addServerAsyncTask;

	/**
	 * The list is taken from the bundle when present, so servers found before recreation are shown
	 * again without a new search.
	 */
	public LocalServerDiscoverAdapter(Context ctx, Bundle savedInstance, AddLocalConnectionFragment.RetryableAddLocalServerAsyncTask addServerAsyncTask) {
		super(ctx);

		this.addServerAsyncTask = addServerAsyncTask;

		//Init server list
		if (savedInstance != null && savedInstance.containsKey("serverInfoArrayList")) {
			serverInfoList = savedInstance.getParcelableArrayList("serverInfoArrayList");
		} else {
			serverInfoList = new ArrayList<ServerInfo>();
		}
	}

	protected static void orderServerInfoList(List<ServerInfo> serverInfoList) {
		// Uses the default locale's Collator, so names are compared by language rules rather than
		// raw character codes.
		Collections.sort(serverInfoList, new Comparator<ServerInfo>() {
			private Collator collator = Collator.getInstance();

			@Override
			public int compare(ServerInfo server1, ServerInfo server2) {
				String nameToCompare1 = server1.getDisplayName();
				String nameToCompare2 = server2.getDisplayName();
				return collator.compare(nameToCompare1, nameToCompare2);
			}
		});
	}

	@Override
	public int getCount() {
		return serverInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return serverInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Derived from the udn's hash, so two different udns can in principle share an id.
		return serverInfoList.get(position).udn.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServerInfoViewHolder serverInfoHolder;
		// Rows are recycled: a new view and holder are built only when none is passed in;
		// otherwise the holder stored in the view's tag is reused.
		if (convertView == null) {
			serverInfoHolder = new ServerInfoViewHolder();

			convertView = inflater.inflate(R.layout.smartphone_connection_local_addlocalconnection_serverinfo, null);

			serverInfoHolder.serverName = (TextView) convertView.findViewById(R.id.serverName);

			convertView.setTag(serverInfoHolder);
		} else {
			serverInfoHolder = (ServerInfoViewHolder) convertView.getTag();
		}

		ServerInfo serverInfo = serverInfoList.get(position);
		serverInfoHolder.serverName.setText(serverInfo.getDisplayName());

		return convertView;
	}

	/*
	 * Public to comunicate with other activity and fragment  
	 */

	public void addServerInfo(ServerInfo serverInfo) {
		addOrReplace(serverInfo);
		notifyDataSetChanged();
	}

	public void addServerInfoArray(ServerInfo[] serverInfoArray) {
		for (int i = 0; i < serverInfoArray.length; i++) {
			addOrReplace(serverInfoArray[i]);
		}
		notifyDataSetChanged();
	}

	private void addOrReplace(ServerInfo serverInfo) {
		// Drops an entry with the same udn before appending, so a server reported again replaces
		// its older info; the new entry sits at the end until notifyDataSetChanged sorts the list.
		for (int j = 0; j < serverInfoList.size(); ++j) {
			if (serverInfoList.get(j).udn.equals(serverInfo.udn)) {
				serverInfoList.remove(j);
			}
		}
		serverInfoList.add(serverInfo);
	}

	public void clear() {
		serverInfoList.clear();
		notifyDataSetChanged();
	}

	public int count() {
		return serverInfoList.size();
	}

	public void saveState(Bundle outBundle) {
		outBundle.putParcelableArrayList("serverInfoArrayList", serverInfoList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The display name is what the add task resolves, either as a numeric address or as a
		// NetBIOS name.
		addServerAsyncTask.execute(serverInfoList.get(position).getDisplayName());
	}

	/*
	 * Overriden method to insure order
	 */

	@Override
	public void notifyDataSetChanged() {
		// Sorting here means every caller that refreshes the view, including clear and both add
		// methods, gets the list in name order.
		orderServerInfoList(serverInfoList);
		super.notifyDataSetChanged();
	}
}
