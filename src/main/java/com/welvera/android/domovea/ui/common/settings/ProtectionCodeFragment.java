/*
 * Shows a modal popup with a number keypad and checks the typed code against the protection
 * password held by SettingsService. The view pass finds the close button and the keypad view. The
 * later manager-ready callback reads the password and wires the keypad's send button, so it
 * depends on onViewCreated having already set codeView. A match is reported to the controller
 * through onCorrectCodeTyped, while a mismatch only shows the keypad's error message and leaves
 * the popup open.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.devices.DomoveaTabletActionBarModalPopupFragmentController;
import com.welvera.android.domovea.ui.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;

public class ProtectionCodeFragment extends DomoveaTabletActionBarModalPopupFragment<ProtectionCodeFragment.Controller>{
	public interface Controller extends DomoveaTabletActionBarModalPopupFragmentController{
		
		public void onCorrectCodeTyped();
	}
	
	private ImageButton closeButton;
	private NumberCodeKeyboardView codeView;
	
	public static ProtectionCodeFragment newInstance(){
		return new ProtectionCodeFragment();
	}
	
	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub viewStub) {
		// The content is inflated into the stub supplied by the popup base class, not through the
		// inflater argument.
		viewStub.setLayoutResource(R.layout.common_settings_protectioncodefragment);
		return viewStub.inflate();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		closeButton = (ImageButton) view.findViewById(R.id.close_button);

		codeView = (NumberCodeKeyboardView) view.findViewById(R.id.code_view);
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onManagerReady() {
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		// The password is read once here, so the click listener compares against the value stored
		// when the manager became ready.
		final String password = settingsService.getProtectionPassword();
		
		codeView.getSendButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = codeView.getValueTextView().getText().toString();
				if(value.equals(password)){
					controller.onCorrectCodeTyped();
				}else{
					codeView.showErrorMessage();
				}
			}
		});
		
	}
}
