/*
 * Hosts a notification list and a detail view inside a tablet modal popup, switching between them
 * with child fragment transactions. The list fragment sends the loaded notifications through
 * notificationListLoaded and asks for a detail through gotoDetail. The up, down and back buttons
 * then move through that list by the index of the current notification. The fragment registers as
 * a notification service listener once the manager is ready and unregisters in onStop. Every
 * raised or done event makes the list fragment reload, and closing a detail either moves to a
 * neighbouring notification or dismisses the popup.
 */
package com.welvera.android.domovea.ui.tablet.notifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationListener;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.ui.common.devices.DomoveaTabletActionBarModalPopupFragmentController;
import com.welvera.android.domovea.ui.common.notifications.NotificationDetailFragment;
import com.welvera.android.domovea.ui.common.notifications.NotificationDetailHandler;
import com.welvera.android.domovea.ui.common.notifications.NotificationListFragment;
import com.welvera.android.domovea.ui.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;

import java.util.List;

public class NotificationsWrapperFragment extends DomoveaTabletActionBarModalPopupFragment<DomoveaTabletActionBarModalPopupFragmentController>
		implements NotificationDetailHandler, NotificationListener {

	private View detailCommandsView;
	private Button backButton;
	private ImageButton upButton, downButton;

	/** True if only security notifications, false if all notifications */
	private boolean securityFilter;

	/** Child fragment list showing notifications **/
	private NotificationListFragment listFragment;

	/**
	 * Set only by notificationListLoaded. onUpPressed, onDownPressed and closeDetail read it
	 * without a null check, so they rely on a list having been delivered first.
	 */
	private List<Notification> notificationList;

	/**
	 * Notification shown in the detail view, or null while the list is shown; its index in
	 * notificationList drives the button states and up/down moves.
	 */
	private Notification currentNotification;

	/**
	 * Create a new NotificationsWrapperFragment instance and set its arguments
	 * to the desired value.
	 * 
	 * @param securityFilter
	 *            if true, show only security Notifications
	 * @return new NotificationsWrapperFragment instance.
	 */
	public static NotificationsWrapperFragment newInstance(boolean securityFilter) {
		NotificationsWrapperFragment f = new NotificationsWrapperFragment();

		// Supply input arguments as an arguments Bundle
		Bundle args = new Bundle();
		// Read back under the same key in onCreate.
		args.putBoolean("securityFilter", securityFilter);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle b = getArguments();
		// Throws when the fragment was not built through newInstance.
		if (b == null) {
			throw new IllegalStateException("NotificationsWrapperFragment no arguments found");
		}

		securityFilter = b.getBoolean("securityFilter");

		// Create Notifications List
		listFragment = NotificationListFragment.newInstance();
		listFragment.setSecurityFilter(securityFilter);
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.tablet_notifications_notificationswrapperfragment);
		final View view = viewStub.inflate();

		// Create Notifications List
		listFragment = NotificationListFragment.newInstance();
		listFragment.setSecurityFilter(securityFilter);
		listFragment.setNotificationDetailHandler(this);
		final FragmentTransaction listTransaction = getChildFragmentManager().beginTransaction();
		listTransaction.add(R.id.listFrameLayout, listFragment, "dashboardNotificationsListDetail").show(listFragment).commit();

		detailCommandsView = view.findViewById(R.id.detail_commands);
		backButton = (Button) view.findViewById(R.id.back_button);
		upButton = (ImageButton) view.findViewById(R.id.up_button);
		downButton = (ImageButton) view.findViewById(R.id.down_button);

		// Each click listener is wired only if its view was found in the layout.
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoList();
				}
			});

		}
		if (upButton != null) {
			upButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUpPressed();
				}
			});
		}
		if (downButton != null) {
			downButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDownPressed();
				}
			});
		}

		return view;
	}

	@Override
	protected void onManagerReady() {
		final NotificationService ns = this.manager.getBusinessService(NotificationService.class);
		ns.addNotificationListener(this);
	}

	@Override
	public void onRestartAndManagerReady() {
		final NotificationService ns = this.manager.getBusinessService(NotificationService.class);
		ns.addNotificationListener(this);
		// After a restart the listener is registered again and the list reloads, so events raised
		// while stopped still show.
		this.listFragment.onNotificationEvent();
	}

	@Override
	public void onStop() {
		// The service can only be reached through a ready manager, so unregistering is skipped
		// otherwise.
		if (this.isManagerReady()) {
			final NotificationService ns = this.manager.getBusinessService(NotificationService.class);
			ns.removeNotificationListener(this);
		}

		super.onStop();
	}
	
	private void refreshButtonsEnabled() {
		// Nothing to update before a list has loaded or while no detail is open.
		if (notificationList == null || currentNotification == null) {
			return;
		}
		
		// A single-item list is both first and last, so both buttons are disabled; in a list of 3
		// at index 1 both are enabled. An index of -1 (not in a non-empty list) falls to the last
		// branch and enables both.
		if (notificationList.indexOf(currentNotification) == 0 && notificationList.indexOf(currentNotification) == notificationList.size() - 1) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		else if (notificationList.indexOf(currentNotification) == 0) {
			upButton.setEnabled(false);
			downButton.setEnabled(true);
		}
		else if (notificationList.indexOf(currentNotification) == notificationList.size() - 1) {
			upButton.setEnabled(true);
			downButton.setEnabled(false);
		}
		else {
			upButton.setEnabled(true);
			downButton.setEnabled(true);
		}
	}

	@Override
	public void gotoDetail(Notification notif) {
		gotoDetail(notif, false);
	}

	/**
	 * noSlide is true for up, down and closeDetail moves and skips the slide animations.
	 */
	private void gotoDetail(final Notification notif, final boolean noSlide) {
		// Set on the caller's thread, before the Runnable reads it in refreshButtonsEnabled.
		currentNotification = notif;

		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshButtonsEnabled();

				NotificationDetailFragment detailFragment = NotificationDetailFragment.newInstance(notif, true);
				detailFragment.setNotificationDetailHandler(NotificationsWrapperFragment.this);

				final FragmentTransaction transaction = NotificationsWrapperFragment.this.getChildFragmentManager().beginTransaction();

				if (!noSlide) {
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				}

				// The list is hidden, not removed, so gotoList can show it again as it was;
				// replace swaps out any detail fragment already there.
				transaction.hide(listFragment);
				transaction.replace(R.id.detailFrameLayout, detailFragment, "detailFragment");
				transaction.addToBackStack(null);
				transaction.commit();

				if (!noSlide) {
					final Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_right);
					detailCommandsView.setAnimation(animation);
					animation.start();
				}
				detailCommandsView.setVisibility(View.VISIBLE);
			}

		});
	}

	private void gotoList() {
		currentNotification = null;
		// Found by the tag given in gotoDetail.
		final Fragment detailFragment = getChildFragmentManager().findFragmentByTag("detailFragment");
		final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		if (detailFragment != null) {
			transaction.remove(detailFragment);
		}
		transaction.show(listFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		// The command bar slides out and turns INVISIBLE only when the animation ends, so it stays
		// visible during the slide.
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_right);
		detailCommandsView.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				detailCommandsView.setVisibility(View.INVISIBLE);
			}
		});
		animation.start();
	}

	private void onUpPressed() {
		// If the current notification is not in the list, indexOf gives -1 and up does nothing.
		final int current = notificationList.indexOf(currentNotification);
		if (current > 0) {
			gotoDetail(notificationList.get(current - 1), true);
		}
	}

	private void onDownPressed() {
		// With -1 from indexOf and a non-empty list, -1 < size - 1 holds, so down opens the item
		// at index 0.
		final int current = notificationList.indexOf(currentNotification);
		if (current < notificationList.size() - 1) {
			gotoDetail(notificationList.get(current + 1), true);
		}
	}

	@Override
	public void notificationListLoaded(List<Notification> notifications) {
		notificationList = notifications;

		// An empty list closes the whole popup.
		if (notificationList.isEmpty()) {
			// No notification
			dismiss();
		}
	}
	
	@Override
	public void closeDetail() {
		// With more than one notification, closing the first shows index 1, and closing any other
		// shows the one before it (closing index 3 shows index 2). Math.max turns a -1 index into
		// 0. With one or no notifications the popup is dismissed.
		if (notificationList.size() > 1) {
			final int current = notificationList.indexOf(currentNotification);
			if (current == 0) {
				gotoDetail(notificationList.get(1), true);
			}
			else {
				gotoDetail(notificationList.get(Math.max(current - 1, 0)), true);
			}
		}
		else {
			dismiss();
		}
	}

	@Override
	public void fireNotificationRaised(List<Notification> notifications) {
		refreshListFragment();
	}

	@Override
	public void fireSecurityNotificationRaised(List<Notification> securityNotifications) {
		refreshListFragment();
	}

	@Override
	public void fireNotificationDone(String notificationId) {
		refreshListFragment();

		// A reload is requested first; the detail then closes only if it shows the finished
		// notification. equals is called on its notificationId, so that field must be non-null.
		if (currentNotification != null && currentNotification.notificationId.equals(notificationId)) {
			closeDetail();
		}
	}

	private void refreshListFragment() {
		listFragment.onNotificationEvent();
	}
}
