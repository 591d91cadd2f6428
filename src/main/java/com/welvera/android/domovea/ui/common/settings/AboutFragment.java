/*
 * Fills four text views with the AboutInfos that SettingsService returns once the service manager
 * is ready; onViewCreated must have found the views first. When not connected, an empty AboutInfos
 * is used instead, so the fields show whatever its defaults hold.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.settings.AboutInfos;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

/**
 * Shows the versions of the application and of the house server, whether the server is online
 * and the policy text.
 */
public class AboutFragment extends BindedDomoveaFragment {

	private static final String TAG = AboutFragment.class.getSimpleName();

	private TextView clientVersionText;
	private TextView serverVersionText;
	private TextView onlineText;
	private TextView policyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_settings_aboutfragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		clientVersionText = (TextView) view.findViewById(R.id.about_client_version);
		serverVersionText = (TextView) view.findViewById(R.id.about_server_version);
		onlineText = (TextView) view.findViewById(R.id.about_online);
		policyText = (TextView) view.findViewById(R.id.about_policy);
	}

	@Override
	protected void onManagerReady() {
		AboutInfos about;
		try {
			// getAbout runs on whichever thread calls onManagerReady.
			about = manager.getBusinessService(SettingsService.class).getAbout();
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
			// The exception is logged and the screen still fills, from an empty AboutInfos.
			about = new AboutInfos();
		}
		String unknown = getString(R.string.about_unknown_version);
		// A null version shows the "unknown version" string.
		clientVersionText.setText(about.clientVersion != null ? about.clientVersion : unknown);
		serverVersionText.setText(about.serverVersion != null ? about.serverVersion : unknown);
		onlineText.setText(about.online ? R.string.about_server_online : R.string.about_server_offline);
		// A null policy shows as empty text.
		policyText.setText(about.domoveaPolicy != null ? about.domoveaPolicy : "");
	}
}
