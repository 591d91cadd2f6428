/*
 * Mirrors the automatic connection setting in a check box and saves each change through
 * SettingsService. The box stays disabled until onManagerReady has loaded the stored value.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

/**
 * Turns the automatic connection to the last server at start on or off.
 */
public class AutoConnectFragment extends BindedDomoveaFragment {

	private CheckBox autoConnectCheckBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_settings_autoconnectfragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		autoConnectCheckBox = (CheckBox) view.findViewById(R.id.auto_connect_checkbox);
		// Disabled so that the box cannot be toggled before there is a service to save to.
		autoConnectCheckBox.setEnabled(false);
	}

	@Override
	protected void onManagerReady() {
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		// The listener is removed before setChecked so that loading the stored value is not
		// written back as a user change. It is attached again only afterwards.
		autoConnectCheckBox.setOnCheckedChangeListener(null);
		autoConnectCheckBox.setChecked(settingsService.isAutomaticConnectionEnabled());
		autoConnectCheckBox.setEnabled(true);
		autoConnectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingsService.setAutomaticConnectionEnable(isChecked);
			}
		});
	}
}
