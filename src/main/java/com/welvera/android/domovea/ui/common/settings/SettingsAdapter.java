/*
 * Backs a list of settings entries, each a label paired with an optional Runnable, and also serves
 * as the list's click listener. Rows show only the label and reuse recycled views through a
 * SettingsViewHolder stored in the view's tag. A click runs the entry's action, or logs a warning
 * when the entry has none. The adapter keeps the caller's list reference and reads it on every
 * getCount and getView, so it renders whatever that list holds at the time.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

public class SettingsAdapter extends DomoveaAdapter implements OnItemClickListener{
	
	private static final String TAG = SettingsAdapter.class.getSimpleName();

	private final List<SettingsViewModel> settingsViewModelList;
	
	public SettingsAdapter(Context ctx, List<SettingsViewModel> settingsViewModelList){
		super(ctx);
		this.settingsViewModelList = settingsViewModelList;
	}

	@Override
	public int getCount() {
		return settingsViewModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return settingsViewModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id because the entries carry no identifier of their own.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingsViewHolder settingsHolder;
		
		if(convertView==null){
			settingsHolder = new SettingsViewHolder();
			
			convertView = inflater.inflate(R.layout.common_settings_settings_settings, null);
			
			settingsHolder.displayName = (TextView)convertView.findViewById(R.id.display_name);
			
			// Storing the holder on the row lets a recycled view skip the findViewById lookup on
			// later binds.
			convertView.setTag(settingsHolder);
		}else{
			settingsHolder = (SettingsViewHolder)convertView.getTag();
		}
		
		SettingsViewModel settings = settingsViewModelList.get(position);
		
		settingsHolder.displayName.setText(settings.displayName);
		
		return convertView;
	}
	
	public static class SettingsViewHolder{
		public TextView displayName;
	}
	
	public static class SettingsViewModel{
		public String displayName;
		public Runnable action;
		
		public SettingsViewModel(String displayName, Runnable action){
			super();
			this.displayName = displayName;
			this.action = action;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		SettingsViewModel settingsViewModel = settingsViewModelList.get(position);
		Runnable action = settingsViewModel.action;
		// A null action is allowed, and in that case the click is only logged.
		if(action!=null){
			action.run();
		}else{
			Log.w(TAG, "SettingsAdapter : No action defined for position : "+position);
		}
	}
}
