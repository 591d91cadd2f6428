/*
 * Tablet navigation bar built from radio buttons, one per section. The owner registers a Runnable
 * per section with the setXAction methods, shows or hides sections with setXVisible, and marks the
 * current section with setXSelected. setXSelected first restores plain icons through
 * resetMenuImages, then checks the chosen button and gives it its selected drawable. Security also
 * has an on/off state in activeSecurity that picks among its four icons, and the dashboard carries
 * a notification count badge. initView fills the view fields, so the other methods depend on the
 * layout having been inflated.
 */
package com.welvera.android.domovea.ui.tablet.support.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvera.android.domovea.R;

public class MenuBar extends FrameLayout {

	private RadioButton dashboardButton;
	private RadioButton devicesButton;
	private RadioButton favoriteButton;
	private RadioButton sequenceButton;
	private RadioButton cameraButton;
	private RadioButton securityButton;
	private RadioButton energyButton;
	private View remoteInfo;
	private View globalLayout;
	private TextView notification_number;
	
	private Handler handler = new Handler();
	
	/**
	 * Whether security is on; every method that draws the security icon uses it to choose the on
	 * or off variant.
	 */
	private boolean activeSecurity;
	private RadioButton energyDevicesButton;
	
	public MenuBar(Context context) {
		super(context);
		initView(context, null);
	}

	public MenuBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context, attrs);
	}
	
	public MenuBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		// In a layout editor preview nothing is inflated, so every view field stays null.
		if(isInEditMode() == false) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.tablet_support_menu_bar,this);
			
			remoteInfo = findViewById(R.id.remote_info);
			dashboardButton = (RadioButton) findViewById(R.id.dashboard_button);
			devicesButton = (RadioButton) findViewById(R.id.devices_button);
			favoriteButton = (RadioButton) findViewById(R.id.favorite_button);
			sequenceButton = (RadioButton) findViewById(R.id.sequence_button);
			cameraButton = (RadioButton) findViewById(R.id.camera_button);
			securityButton = (RadioButton) findViewById(R.id.security_button);
			energyButton =  (RadioButton) findViewById(R.id.energy_button);
			globalLayout = findViewById(R.id.global_layout);
			notification_number = (TextView) findViewById(R.id.notification_number);
		}
	}

	public void setDashboardAction(final Runnable action) {
		setAction(action, dashboardButton);
	}

	public void setDevicesAction(final Runnable action) {
		setAction(action, devicesButton);
	}

	public void setFavoriteAction(final Runnable action) {
		setAction(action, favoriteButton);
	}

	public void setSequenceAction(final Runnable action) {
		setAction(action, sequenceButton);
	}

	public void setCameraAction(final Runnable action) {
		setAction(action, cameraButton);
	}

	public void setSecurityButton(final Runnable action) {
		setAction(action, securityButton);
	}
	
	public void setEnergyAction(final Runnable action) {
		setAction(action, energyButton);
	}
	
	/**
	 * A null action disables the button; otherwise the button is enabled and touches drive the
	 * action directly.
	 */
	private void setAction(final Runnable action, final RadioButton button) {
		if(action != null) {
			button.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean c = false;
					// The action fires only on ACTION_DOWN and only while the button is unchecked,
					// so tapping the current section does nothing. Returning true consumes that
					// down event, which keeps the button from handling it itself and leaves
					// checking to the setXSelected methods.
					if(event.getAction() == MotionEvent.ACTION_DOWN && button.isChecked() == false) {
						action.run();
						c = true;
					}
					return c;
				}
			});
			
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
		
	}
	
	/**
	 * Counts of zero or less hide the badge; a count of 3 shows the text "3".
	 */
	private void setNotificationNumber(int no) {
		if(no > 0) {
			notification_number.setVisibility(VISIBLE);
			notification_number.setText(String.valueOf(no));
		} else {
			notification_number.setVisibility(GONE);
		}
		
		// Redraws the surrounding layout so the badge change shows.
		globalLayout.invalidate();
	}

	public void setDashboardSelected() {
		// resetMenuImages restores the plain icons before this button gets its selected one.
		resetMenuImages();

		dashboardButton.setChecked(true);
		dashboardButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menuoverviewselected, 0, 0);
	}

	public void setDevicesSelected() {
		resetMenuImages();

		devicesButton.setChecked(true);
		devicesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menugroupsselected, 0, 0);
	}
	
	public void setFavoriteSelected() {
		resetMenuImages();

		favoriteButton.setChecked(true);
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menufavselected, 0, 0);
	}
	
	public void setSequenceSelected() {
		resetMenuImages();

		sequenceButton.setChecked(true);
		sequenceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menuprogrammationselected, 0, 0);
	}
	
	public void setCameraSelected() {
		resetMenuImages();

		cameraButton.setChecked(true);
		cameraButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menucamerasselected, 0, 0);
	}
	
	public void setSecuritySelected() {
		resetMenuImages();

		securityButton.setChecked(true);
		// The highlighted icon follows activeSecurity, and a later setSecurityActive call redraws
		// it with the matching selected variant.
		securityButton.setCompoundDrawablesWithIntrinsicBounds(0, activeSecurity ? R.drawable.buttons_b_menusecurityonselected : R.drawable.buttons_b_menusecurityoffselected, 0, 0);
	}
	
	public void setSecurityVisible(boolean visible) {
		securityButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setSecurityActive(boolean isActive) {
		activeSecurity = isActive;
		// The checked state decides between the selected and plain on/off icons, so changing the
		// state while security is current keeps it highlighted.
		if(securityButton.isChecked()) {
			securityButton.setCompoundDrawablesWithIntrinsicBounds(0, activeSecurity ? R.drawable.buttons_b_menusecurityonselected : R.drawable.buttons_b_menusecurityoffselected, 0, 0);
		} else {
			securityButton.setCompoundDrawablesWithIntrinsicBounds(0, activeSecurity ? R.drawable.buttons_b_menusecurityon : R.drawable.buttons_b_menusecurityoff, 0, 0);
		}
	}

	public void setEnergySelected() {
		resetMenuImages();

		energyButton.setChecked(true);
		energyButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.b_energy, 0, 0);
	}

	private void resetMenuImages() {
		dashboardButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.buttons_b_menuoverview, 0, 0);
		devicesButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.buttons_b_menugroups, 0, 0);
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.buttons_b_menufav, 0, 0);
		sequenceButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.buttons_b_menuprogrammation, 0, 0);
		cameraButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.buttons_b_menucameras, 0, 0);
		// Even in its plain form, the security icon still reflects the on/off state.
		securityButton.setCompoundDrawablesWithIntrinsicBounds(0,activeSecurity ? R.drawable.buttons_b_menusecurityon : R.drawable.buttons_b_menusecurityoff, 0, 0);
	}
	
	public void showRemote() {
		remoteInfo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hiding the dashboard also hides its badge by passing 0, whatever notifNumber holds.
	 */
	public void setDashboardVisible(boolean visible, int notifNumber) {
		if(visible) {
			dashboardButton.setVisibility(View.VISIBLE);
			setNotificationNumber(notifNumber);
		} else {
			dashboardButton.setVisibility(View.GONE);
			setNotificationNumber(0);
		}
	}
	
	public void setDevicesVisible(boolean visible) {
		if(visible) {
			devicesButton.setVisibility(View.VISIBLE);
		} else {
			devicesButton.setVisibility(View.GONE);
		}
	}
	
	public void setFavoritedVisible(boolean visible) {
		if(visible) {
			favoriteButton.setVisibility(View.VISIBLE);
		} else {
			favoriteButton.setVisibility(View.GONE);
		}
	}
	
	public void setSequenceVisible(boolean visible) {
		if(visible) {
			sequenceButton.setVisibility(View.VISIBLE);
		} else {
			sequenceButton.setVisibility(View.GONE);
		}
	}
	
	public void setCamerasVisible(boolean visible) {
		if(visible) {
			cameraButton.setVisibility(View.VISIBLE);
		} else {
			cameraButton.setVisibility(View.GONE);
		}
	}
	
	public void setEnergyVisible(boolean visible) {
		if(visible) {
			energyButton.setVisibility(View.VISIBLE);
		} else {
			energyButton.setVisibility(View.GONE);
		}
	}

}
