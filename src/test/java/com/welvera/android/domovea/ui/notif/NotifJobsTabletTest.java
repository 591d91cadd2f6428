/*
 * Robolectric tests, run in a landscape tablet configuration, drive the tablet's notification,
 * security, sequence and favourites screens and check both the views and the state reported by
 * `standIn` or `manager`. Each test first calls connectLocal, launches or builds an activity, then
 * waits with waitFor or waitClock until an expected row, dialog or status value appears. The
 * helpers position, keyboard and typeIn find a notification's row in a list, find the open code
 * keyboard, and press its keys.
 */
package com.welvera.android.domovea.ui.notif;

import static com.welvera.android.domovea.ui.notif.NotifJobsTest.popup;
import static com.welvera.android.domovea.ui.notif.NotifJobsTest.type;
import static com.welvera.android.domovea.ui.notif.NotifScreens.contains;
import static com.welvera.android.domovea.ui.notif.NotifScreens.row;
import static com.welvera.android.domovea.ui.notif.NotifScreens.waitClock;
import static com.welvera.android.domovea.ui.notif.NotifScreens.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.favorites.AddAllFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.AddByCategoryFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.AddByGroupFavoritesFragment;
import com.welvera.android.domovea.ui.common.notifications.DoorphoneNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.notifications.NotificationModel;
import com.welvera.android.domovea.ui.common.notifications.SecurityNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.notifications.SimpleNotificationDialogFragment;
import com.welvera.android.domovea.ui.tablet.favorites.AddFavoriteTabActivity;
import com.welvera.android.domovea.ui.tablet.favorites.FavoritesActivity;
import com.welvera.android.domovea.ui.tablet.favorites.ModifyFavoritesActivity;
import com.welvera.android.domovea.ui.tablet.notifications.NotificationsWrapperFragment;
import com.welvera.android.domovea.ui.tablet.security.CodeKeyboardWrapperFragment;
import com.welvera.android.domovea.ui.tablet.security.SecurityActivity;
import com.welvera.android.domovea.ui.tablet.sequences.SequencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifications, security, sequences and favourites on the tablet's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class NotifJobsTabletTest extends JobTestSupport {

	/**
	 * Returns the sequences screen only once its list shows the "Good night" row, so the
	 * notification tests start from a loaded host activity and the sequence test can tap that row
	 * straight away.
	 */
	private FragmentActivity sequencesScreen() throws Exception {
		connectLocal();
		FragmentActivity screen = (FragmentActivity) launch(SequencesActivity.class, null);
		waitFor(() -> row((ListView) screen.findViewById(R.id.dataobject_list), "Good night") != null, 10000);
		return screen;
	}

	@Test
	public void tabletNotificationPopsUpIsListedOpensAndIsAcknowledged() throws Exception {
		FragmentActivity screen = sequencesScreen();
		// The returned id is used later to find this notification's row in the list and to check
		// that it leaves `standIn`'s pending set.
		String id = standIn.raiseNotification(0, 1, "Mailbox", "A parcel was left at the door.", null);
		// The view must be checked as well as the type, because the dialog's getView is null until
		// it has been created, and the text check below needs it.
		waitFor(() -> popup(screen) instanceof SimpleNotificationDialogFragment && popup(screen).getView() != null, 15000);
		assertTrue(contains(popup(screen).getView(), "A parcel was left at the door."));
		// The pop-up is dismissed before the notifications list pop-up is shown.
		popup(screen).dismiss();

		// The notifications pop-up, as the action bar and the dashboard open it.
		NotificationsWrapperFragment notifications = NotificationsWrapperFragment.newInstance(false);
		notifications.show(screen.getSupportFragmentManager(), "notificationsPopup");
		waitFor(() -> notifications.getView() != null && notifications.getView().findViewById(R.id.notification_list) != null, 10000);
		ListView list = (ListView) notifications.getView().findViewById(R.id.notification_list);
		// position returns -1 until the adapter holds the notification, so this waits for the list
		// to catch up.
		waitFor(() -> position(list, id) >= 0, 10000);
		NotifScreens.tapRow(list, position(list, id));
		waitClock(() -> contains(notifications.getView().findViewById(R.id.detailFrameLayout), "Mailbox"), 10000);

		// first_button is the button in the detail frame that acknowledges the notification. The
		// two waits then expect `standIn` to drop the id first, and the list row to disappear
		// afterwards.
		notifications.getView().findViewById(R.id.detailFrameLayout).findViewById(R.id.first_button).performClick();
		waitFor(() -> !standIn.pendingNotifications().contains(id), 10000);
		waitFor(() -> position(list, id) < 0, 10000);
	}

	/**
	 * Scans the adapter in order and returns the index of the first NotificationModel whose
	 * notificationId equals id, or -1. The adapter is checked for null on every pass, so a list
	 * with no adapter yet gives -1. Items of any other type are skipped.
	 */
	private static int position(ListView list, String id) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof NotificationModel && id.equals(((NotificationModel) item).notification.notificationId)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void tabletDoorPhoneAndSecurityNotificationsOpenTheirDialogs() throws Exception {
		FragmentActivity screen = sequencesScreen();
		// A doorbell notification is expected to open the door phone dialog with its camera view.
		standIn.raiseNotification("doorbell");
		waitFor(() -> popup(screen) instanceof DoorphoneNotificationDialogFragment && popup(screen).getView() != null, 15000);
		assertNotNull(popup(screen).getView().findViewById(R.id.camera_view));

		standIn.raiseNotification("intrusion");
		// The security dialog is found through its own findFragment lookup rather than through
		// popup.
		waitFor(() -> SecurityNotificationDialogFragment.findFragment(screen.getSupportFragmentManager()) != null, 15000);
	}

	@Test
	public void tabletQuestionRaisedAfterAnInformationInOneEventPopsUp() throws Exception {
		FragmentActivity screen = sequencesScreen();
		// Both notifications are raised in one call, and the question text is the one expected in
		// the pop-up.
		standIn.raiseNotifications("sequence", "question");
		waitFor(() -> popup(screen) instanceof SimpleNotificationDialogFragment && popup(screen).getView() != null, 15000);
		assertTrue(contains(popup(screen).getView(), "Rain is expected. Skip tonight's watering?"));
	}

	@Test
	public void tabletSecurityScreenAndItsCodeKeyboard() throws Exception {
		connectLocal();
		FragmentActivity security = (FragmentActivity) launch(SecurityActivity.class, null);
		ListView devices = (ListView) security.findViewById(R.id.dataobject_list);
		waitFor(() -> row(devices, "House alarm") != null, 10000);
		// The alarm must first read as off, so that the change to on below is shown to come from
		// the code entered.
		waitFor(() -> contains(row(devices, "House alarm"), security.getString(R.string.global_alarm_off)), 10000);

		// The on command opens the code keyboard instead of switching the alarm directly.
		NotifScreens.tapRowCommand(devices, "House alarm", security.getString(R.string.label_pushButton_action_on));
		waitFor(() -> keyboard(security) != null && keyboard(security).findViewById(R.id.key_validate) != null, 10000);
		Activity host = security;
		View keys = keyboard(security);

		// A wrong code must show the error text and leave the state at "Disabled".
		typeIn(keys, "9999");
		waitFor(() -> contains(keys, security.getString(R.string.codekeyboard_wrong_code)), 10000);
		assertEquals("Disabled", standIn.statusValue("global-alarm", "State"));

		// The right code must enable the alarm, close the keyboard, and finally update the row.
		typeIn(keys, "1234");
		waitFor(() -> "Enabled".equals(standIn.statusValue("global-alarm", "State")), 10000);
		waitFor(() -> keyboard(host) == null, 10000);
		waitFor(() -> contains(row(devices, "House alarm"), security.getString(R.string.global_alarm_on)), 10000);
	}

	/**
	 * Returns the view of the first CodeKeyboardWrapperFragment that is added and has a view, or
	 * null. The wait for a null result is how the test sees the keyboard close. The cast requires
	 * a FragmentActivity.
	 */
	private static View keyboard(Activity screen) {
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CodeKeyboardWrapperFragment && fragment.isAdded() && fragment.getView() != null) {
				return fragment.getView();
			}
		}
		return null;
	}

	/**
	 * Maps each character to a key through c - '0'; for example "1234" clicks key_1, key_2, key_3
	 * and key_4, then key_validate. A character outside '0' to '9' gives an index outside the
	 * array and throws ArrayIndexOutOfBoundsException.
	 */
	private static void typeIn(View keys, String code) {
		int[] ids = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7,
				R.id.key_8, R.id.key_9 };
		for (char c : code.toCharArray()) {
			keys.findViewById(ids[c - '0']).performClick();
		}
		keys.findViewById(R.id.key_validate).performClick();
	}

	@Test
	public void tabletSequencesScreenLaunchesASequence() throws Exception {
		FragmentActivity screen = sequencesScreen();
		ListView sequences = (ListView) screen.findViewById(R.id.dataobject_list);
		assertNotNull(row(sequences, "Holiday presence"));
		NotifScreens.tapRowCommand(sequences, "Good night", screen.getString(R.string.label_sequence_action_start));
		// The run is checked first on `standIn`'s status, then in the row's running label.
		waitFor(() -> "Running".equals(standIn.statusValue("seq-night", "Status")), 10000);
		waitFor(() -> contains(row(sequences, "Good night"), screen.getString(R.string.sequences_running_key)), 10000);
	}

	@Test
	public void tabletSequencesScreenKeepsItsAutomationButtonWhenRecreated() throws Exception {
		connectLocal();
		// The activity is built through a controller so that it can be recreated. The wait makes
		// sure the left button exists before recreation.
		ActivityController<SequencesActivity> controller = Robolectric.buildActivity(SequencesActivity.class).setup();
		waitFor(() -> controller.get().getActionBarLeftButton() != null, 10000);
		controller.recreate();
		// After recreate, controller.get returns the new instance, which must again have the
		// button and show it as visible.
		SequencesActivity again = controller.get();
		waitFor(() -> row((ListView) again.findViewById(R.id.dataobject_list), "Good night") != null, 10000);
		assertNotNull(again.getActionBarLeftButton());
		assertEquals(View.VISIBLE, again.findViewById(R.id.left_button).getVisibility());
	}

	@Test
	public void tabletFavouritesAddedReorderedAndRemoved() throws Exception {
		connectLocal();
		Activity modify = launch(ModifyFavoritesActivity.class, null);
		ListView list = (ListView) modify.findViewById(R.id.modifyFavoritesListView);
		// Clicking the first child opens the add screen, and it is launched with what waitStarted
		// returns.
		NotifScreens.child(list, 0).performClick();
		FragmentActivity add = (FragmentActivity) launch(AddFavoriteTabActivity.class, waitStarted(AddFavoriteTabActivity.class, 5000));
		List<DataObject> added = new ArrayList<DataObject>();
		// One object is added from each tab, and the objects are kept so that the favourites
		// screen can be checked for each of them.
		added.add(NotifScreens.addFromTab(manager, add, R.id.all_button, AddAllFavoritesFragment.class));
		added.add(NotifScreens.addFromTab(manager, add, R.id.group_button, AddByGroupFavoritesFragment.class));
		added.add(NotifScreens.addFromTab(manager, add, R.id.category_button, AddByCategoryFavoritesFragment.class));

		Activity favourites = launch(FavoritesActivity.class, null);
		ListView shown = (ListView) favourites.findViewById(R.id.dataobject_list);
		for (DataObject favourite : added) {
			waitFor(() -> row(shown, favourite.objectName) != null, 10000);
		}

		List<Integer> before = NotifScreens.favouriteIds(manager);
		Activity again = launch(ModifyFavoritesActivity.class, null);
		ListView edited = (ListView) again.findViewById(R.id.modifyFavoritesListView);
		// Header rows are subtracted, so the count compares only favourite rows with the number of
		// ids.
		waitFor(() -> edited.getCount() - edited.getHeaderViewsCount() == before.size(), 10000);
		NotifScreens.drag(edited, 0, 2);
		List<Integer> expected = new ArrayList<Integer>(before);
		// Mirrors the drag from 0 to 2: for ids [a, b, c, d], remove(0) takes a, leaving [b, c,
		// d], and add(2, a) gives [b, c, a, d].
		expected.add(2, expected.remove(0));
		assertEquals(expected, NotifScreens.favouriteIds(manager));

		// The first row after the headers holds expected.get(0), which is the id removed below.
		View row = NotifScreens.child(edited, edited.getHeaderViewsCount());
		row.findViewById(R.id.action_image).performClick();
		// Tapping action_image reveals button_delete, so the test waits until it is visible before
		// clicking it.
		waitClock(() -> row.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE, 5000);
		row.findViewById(R.id.button_delete).performClick();
		Integer removed = expected.remove(0);
		// favouriteIds may throw while the change is applied, and a throw counts as not yet
		// matching.
		waitClock(() -> {
			try {
				return expected.equals(NotifScreens.favouriteIds(manager));
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		Activity last = launch(FavoritesActivity.class, null);
		ListView lastShown = (ListView) last.findViewById(R.id.dataobject_list);
		for (DataObject favourite : added) {
			if (favourite.id.equals(removed)) {
				// Waiting for a non-empty list keeps the absence check from passing on a list that
				// has not loaded yet.
				waitFor(() -> lastShown.getCount() > 0, 10000);
				assertTrue(row(lastShown, favourite.objectName) == null);
			} else {
				waitFor(() -> row(lastShown, favourite.objectName) != null, 10000);
			}
		}
	}
}
