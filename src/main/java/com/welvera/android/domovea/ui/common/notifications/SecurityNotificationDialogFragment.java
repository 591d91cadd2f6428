package com.welvera.android.domovea.ui.common.notifications;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;

/**
 * The security badge: a small floating button in the top right corner, under the action bar, that
 * shows the drawable of the most serious security notification. It does not block the screen
 * behind it; a tap runs the click action the activity gives. There is at most one per activity,
 * found by its tag.
 */
public class SecurityNotificationDialogFragment extends DialogFragment {

	private static final String FRAGMENT_TAG = "securityNotificationFragment";
	private static final String ARG_DRAWABLE_RESOURCE_ID = "DrawableResourceId";

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private Runnable securityButtonClickAction;
	private ImageButton badgeButton;

	/**
	 * @param drawableResourceId the badge drawable, e.g. Notification.getDrawableResourceIdForBadge()
	 */
	public static SecurityNotificationDialogFragment newInstance(int drawableResourceId) {
		SecurityNotificationDialogFragment fragment = new SecurityNotificationDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_DRAWABLE_RESOURCE_ID, drawableResourceId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * @return the badge added to this fragment manager, or null
	 */
	public static SecurityNotificationDialogFragment findFragment(FragmentManager fragmentManager) {
		Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		return fragment instanceof SecurityNotificationDialogFragment ? (SecurityNotificationDialogFragment) fragment : null;
	}

	public SecurityNotificationDialogFragment() {
		// Back and outside touches never remove the badge; the activity removes it.
		setCancelable(false);
	}

	/**
	 * Adds the badge under its tag, unless one is already there. May be called from any thread:
	 * the transaction is run on the UI thread, at once, so a following findFragment sees it.
	 */
	public void show(final FragmentManager fragmentManager) {
		Runnable add = new Runnable() {
			@Override
			public void run() {
				if (findFragment(fragmentManager) == null && !isAdded()) {
					// The badge follows the notifications even while the activity saves its state.
					fragmentManager.beginTransaction().add(SecurityNotificationDialogFragment.this, FRAGMENT_TAG).commitAllowingStateLoss();
					try {
						fragmentManager.executePendingTransactions();
					} catch (IllegalStateException e) {
						// Already executing transactions: the add runs with them.
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			add.run();
		} else {
			uiHandler.post(add);
		}
	}

	/**
	 * Sets what a tap on the badge does.
	 */
	public void setSecurityButtonClickAction(Runnable securityButtonClickAction) {
		this.securityButtonClickAction = securityButtonClickAction;
	}

	/**
	 * Changes the badge drawable. May be called from any thread.
	 */
	public void updateDrawableResourceId(final int drawableResourceId) {
		Bundle args = getArguments();
		if (args != null) {
			args.putInt(ARG_DRAWABLE_RESOURCE_ID, drawableResourceId);
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (badgeButton != null) {
					badgeButton.setImageResource(drawableResourceId);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A frameless panel: no title, no dialog background.
		setStyle(STYLE_NO_FRAME, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_notifications_securitynotificationdialogfragment, null);
		badgeButton = (ImageButton) view.findViewById(R.id.security_badge_button);
		Bundle args = getArguments();
		if (args != null && args.containsKey(ARG_DRAWABLE_RESOURCE_ID)) {
			badgeButton.setImageResource(args.getInt(ARG_DRAWABLE_RESOURCE_ID));
		}
		badgeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (securityButtonClickAction != null) {
					securityButtonClickAction.run();
				}
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the badge and the keys (Back) go to the activity.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = getResources().getDimensionPixelSize(R.dimen.security_badge_margin);
		params.y = getResources().getDimensionPixelSize(R.dimen.actionbar_compat_height) + params.x;
		window.setAttributes(params);
	}

	@Override
	public void onDestroyView() {
		badgeButton = null;
		super.onDestroyView();
	}
}
