/*
 * Base dialog for energy popups that share one layout: a title, a close button, a content area the
 * subclass fills, and up to three action buttons. onCreateView inflates the layout and calls
 * createContentView on the content stub, then buildPopupButtons. It then maps the entries
 * registered through addButton, in order, onto button_1 to button_3. onViewCreated removes the
 * title bar, makes the window background transparent, wires the close button to dismiss and sets
 * the title from getTitle. onCreateDialog centres the window.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.abstr;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract energy popup fragment.
 * 
 */
public abstract class AbstractEnergyPopupFragment extends DialogDomoveaFragment {
	private Button button1, button2, button3;

	/**
	 * Button entries in the order they were added; the list stays null until the first addButton
	 * call, and entries past the third are never shown.
	 */
	private List<PopupButtonConfig> buttonsConfig;

	/**
	 * Pairs a button label with its click listener; onCreateView reads both by list index.
	 */
	private class PopupButtonConfig {
		private final String text;
		private final View.OnClickListener listener;

		public PopupButtonConfig(final String text, final View.OnClickListener listener) {
			super();
			this.text = text;
			this.listener = listener;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.common_devices_devicedetailfragment_energy_popup_dialog, null);
		final ViewStub viewStub = (ViewStub) view.findViewById(R.id.content);
		this.button1 = (Button) view.findViewById(R.id.button_1);
		this.button2 = (Button) view.findViewById(R.id.button_2);
		this.button3 = (Button) view.findViewById(R.id.button_3);

		// Content is inflated before buildPopupButtons runs, so a subclass can build its buttons
		// with the content views already in place.
		createContentView(inflater, viewStub);
		buildPopupButtons();
		// Each check tests for null and for size, so with no addButton calls the three buttons
		// keep their layout state. With two entries, button_1 and button_2 are filled and made
		// visible and button_3 is left untouched.
		if (this.buttonsConfig != null && this.buttonsConfig.size() >= 1) {
			this.button1.setText(this.buttonsConfig.get(0).text);
			this.button1.setVisibility(View.VISIBLE);
			this.button1.setOnClickListener(this.buttonsConfig.get(0).listener);
		}
		if (this.buttonsConfig != null && this.buttonsConfig.size() >= 2) {
			this.button2.setText(this.buttonsConfig.get(1).text);
			this.button2.setVisibility(View.VISIBLE);
			this.button2.setOnClickListener(this.buttonsConfig.get(1).listener);
		}
		if (this.buttonsConfig != null && this.buttonsConfig.size() >= 3) {
			this.button3.setText(this.buttonsConfig.get(2).text);
			this.button3.setVisibility(View.VISIBLE);
			this.button3.setOnClickListener(this.buttonsConfig.get(2).listener);
		}
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the inflated layout's own background define what is
		// drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// close window
				dismiss();

			}
		});
		((TextView) view.findViewById(R.id.title_text)).setText(getTitle());

	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		final Window window = dialog.getWindow();
		// A fresh LayoutParams replaces the window's attributes as a whole, so gravity CENTER is
		// the only value set beyond the defaults of a new LayoutParams.
		final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		return dialog;
	}

	protected abstract void buildPopupButtons();

	protected abstract void createContentView(LayoutInflater inflater, ViewStub viewStub);

	protected abstract String getTitle();

	/**
	 * Creates the list on first use with room for three entries. Every call appends one entry,
	 * duplicates included, for onCreateView to read by position.
	 */
	public void addButton(final String text, final View.OnClickListener listener) {
		if (this.buttonsConfig == null) {
			this.buttonsConfig = new ArrayList<AbstractEnergyPopupFragment.PopupButtonConfig>(3);
		}
		this.buttonsConfig.add(new PopupButtonConfig(text, listener));
	}

}
