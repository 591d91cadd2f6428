/*
 * Shows a single-choice list of strings under an optional device header and returns the chosen
 * position to the calling activity. The arguments stored by newInstance are read in
 * onManagerReady, which uses the views cached in onViewCreated. Picking an entry puts its index in
 * the result intent as "Index" with RESULT_OK and finishes the host activity.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.multienergy.view.SelectListAdapter;
import com.welvera.android.domovea.ui.common.support.fragment.ImageWorkerDomoveaFragment;

import java.util.ArrayList;

public class EnergySettingsListFragment extends ImageWorkerDomoveaFragment {
	
	private TextView deviceDescription;
	private TextView deviceName;
	private ImageView deviceImage;
	private ListView listView;
	private View deviceLayout;
	private IconUtils iconUtils;

	public static EnergySettingsListFragment newInstance(int selectedIndex, ArrayList<String> modelList, Device device) {
		EnergySettingsListFragment fragment = new EnergySettingsListFragment();
		Bundle args = new Bundle();
		args.putInt("SelectedIndex", selectedIndex);
		args.putStringArrayList("ModelList", modelList);
		args.putParcelable("Device", device);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built from the image workers the base fragment supplies; used to load the device icon
		// asynchronously.
		iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.smartphone_energy_energysettingslistfragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listView = (ListView) view.findViewById(R.id.list_view);
		deviceImage = (ImageView) view.findViewById(R.id.image);
		deviceName = (TextView) view.findViewById(R.id.device_name);
		deviceDescription = (TextView) view.findViewById(R.id.device_description);
		deviceLayout = view.findViewById(R.id.device_layout);
	}

	@Override
	protected void onManagerReady() {
		Bundle args = getArguments();
		final int selectedIndex = args.getInt("SelectedIndex");
		final ArrayList<String> modelList = args.getStringArrayList("ModelList");
		Device device = args.getParcelable("Device");
		// Without a device the whole header layout is hidden with GONE, so the list takes its
		// space.
		if (device != null) {
			iconUtils.asyncloadDataObjectIcon(device, deviceImage);
	    	deviceName.setText(device.objectName);
			deviceDescription.setText(device.getDescription(manager.getBusinessService(ItemsService.class).getDirectParents(device, true)));
		}
		else {
			deviceLayout.setVisibility(View.GONE);
		}
        // Each entry is shown by its own text.
        final SelectListAdapter<String> adapter = new SelectListAdapter<String>(ctx, modelList, R.layout.smartphone_energy_energysettingslistcell) {
			@Override
			public String getName(String s) {
				return s;
			}
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // Preselection goes by value, so selectedIndex must be a valid position in modelList.
        adapter.setSelectedItem(modelList.get(selectedIndex));
        adapter.setListener(new SelectListAdapter.Listener() {
			@Override
			public void onSelectionChanged(Object obj) {
				Intent intent = new Intent();
				// indexOf returns the first match, so with duplicate strings such as A, B, A,
				// picking the third entry reports Index 0.
				intent.putExtra("Index", modelList.indexOf(adapter.getSelectedItem()));
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
        });
	}
}
