/*
 * Robolectric tests that drive phone screens over a local connection and check both what the
 * screens show and what standIn or the saved favourites report afterwards. Each test launches an
 * activity and waits for its rows before acting. Intents the app starts are pulled with
 * waitStarted and passed to launch, so the next screen gets the app's own extras. Notification
 * popups are found under the "notifFragment" tag, and favourites are read back through
 * NotifScreens.favouriteIds, so order and membership come from saved data rather than from list
 * rows.
 */
package com.welvera.android.domovea.ui.notif;

import static com.welvera.android.domovea.ui.notif.NotifScreens.contains;
import static com.welvera.android.domovea.ui.notif.NotifScreens.row;
import static com.welvera.android.domovea.ui.notif.NotifScreens.tapCommand;
import static com.welvera.android.domovea.ui.notif.NotifScreens.waitClock;
import static com.welvera.android.domovea.ui.notif.NotifScreens.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.favorites.AddAllFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.AddByCategoryFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.AddByGroupFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.ModifyFavoriteModel;
import com.welvera.android.domovea.ui.common.notifications.DoorphoneNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.notifications.MultipleNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.notifications.NotificationModel;
import com.welvera.android.domovea.ui.common.notifications.SecurityNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.notifications.SimpleNotificationDialogFragment;
import com.welvera.android.domovea.ui.smartphone.favorites.AddFavoriteTabActivity;
import com.welvera.android.domovea.ui.smartphone.favorites.FavoritesActivity;
import com.welvera.android.domovea.ui.smartphone.favorites.ModifyFavoritesActivity;
import com.welvera.android.domovea.ui.smartphone.notifications.NotificationDetailActivity;
import com.welvera.android.domovea.ui.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.ui.smartphone.security.CodeKeyboardActivity;
import com.welvera.android.domovea.ui.smartphone.security.SecurityActivity;
import com.welvera.android.domovea.ui.smartphone.sequences.SequencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * On the phone: notifications, security and its code keyboard, sequences, favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifJobsTest extends JobTestSupport {

	/**
	 * Returns the dialog fragment under the "notifFragment" tag, or null while no popup is
	 * attached; the screen must be a FragmentActivity or the cast throws.
	 */
	static DialogFragment popup(Activity screen) {
		return (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("notifFragment");
	}

	/**
	 * Matches only NotificationModel items carrying this notification id, so rows of any other
	 * type never match.
	 */
	static java.util.function.Predicate<Object> notification(String id) {
		return item -> item instanceof NotificationModel && id.equals(((NotificationModel) item).notification.notificationId);
	}

	@Test
	public void aRaisedNotificationPopsUpIsListedOpensAndIsAcknowledged() throws Exception {
		connectLocal();
		Activity screen = launch(SequencesActivity.class, null);
		// The "Good night" row appearing shows the screen has its data before a notification is
		// raised.
		waitFor(() -> row((ListView) screen.findViewById(R.id.dataobject_list), "Good night") != null, 10000);
		// The returned id is used to find this notification's list row and to check its
		// acknowledgement.
		String id = standIn.raiseNotification(0, 1, "Mailbox", "A parcel was left at the door.", null);
		// The view check is needed as well as the type check, because the fragment can be attached
		// before its view exists, and the text search below reads that view.
		waitFor(() -> popup(screen) instanceof SimpleNotificationDialogFragment && popup(screen).getView() != null, 15000);
		assertTrue(contains(popup(screen).getView(), "A parcel was left at the door."));

		Activity list = launch(NotificationListActivity.class, null);
		waitFor(() -> hasRow(list, notification(id)), 10000);
		clickRow(list, notification(id));
		// Tapping the row makes the app ask for the detail activity; its intent is taken from that
		// request so the detail screen knows which notification to show.
		Activity detail = launch(NotificationDetailActivity.class, waitStarted(NotificationDetailActivity.class, 10000));
		assertTrue(shows(detail, "Mailbox"));

		// The first button acknowledges the notification: it must leave the server's pending set
		// first, then the list row must go.
		detail.findViewById(R.id.first_button).performClick();
		waitFor(() -> !standIn.pendingNotifications().contains(id), 10000);
		waitFor(() -> !hasRow(list, notification(id)), 10000);
	}

	@Test
	public void doorPhoneSeveralAndSecurityNotificationsOpenTheirDialogs() throws Exception {
		connectLocal();
		FragmentActivity screen = (FragmentActivity) launch(SequencesActivity.class, null);
		waitFor(() -> row((ListView) screen.findViewById(R.id.dataobject_list), "Good night") != null, 10000);

		// The string argument selects the kind of notification; this one must open the doorphone
		// dialog, which has a camera view.
		standIn.raiseNotification("doorbell");
		waitFor(() -> popup(screen) instanceof DoorphoneNotificationDialogFragment && popup(screen).getView() != null, 15000);
		assertNotNull(popup(screen).getView().findViewById(R.id.camera_view));

		// Two notifications raised together give the multiple-notification dialog, whose message
		// holds the count right after its first part, here " 2 ".
		standIn.raiseNotifications("question", "question");
		waitFor(() -> popup(screen) instanceof MultipleNotificationDialogFragment && popup(screen).getView() != null, 15000);
		assertTrue(contains(popup(screen).getView(), screen.getString(R.string.notifications_several_message_part_1) + " 2 "));

		standIn.raiseNotification("intrusion");
		// The security dialog is looked up through its own finder rather than the popup tag.
		waitFor(() -> SecurityNotificationDialogFragment.findFragment(screen.getSupportFragmentManager()) != null, 15000);
	}

	@Test
	public void aSilencedSecurityNotificationAloneShowsNoBadge() throws Exception {
		connectLocal();
		FragmentActivity screen = (FragmentActivity) launch(SequencesActivity.class, null);
		waitFor(() -> row((ListView) screen.findViewById(R.id.dataobject_list), "Good night") != null, 10000);
		// The storm notification is raised before the mailbox one, so the mailbox popup appearing
		// shows the storm one was handled first.
		String storm = standIn.raiseNotification("storm");
		String mailbox = standIn.raiseNotification(0, 1, "Mailbox", "A parcel was left at the door.", null);
		try {
			// the popup of the notification raised after it shows that the silenced one was received
			waitFor(() -> popup(screen) instanceof SimpleNotificationDialogFragment && popup(screen).getView() != null, 15000);
			assertNull(SecurityNotificationDialogFragment.findFragment(screen.getSupportFragmentManager()));
		} finally {
			// Both are acknowledged in finally so neither stays pending when an assertion fails.
			for (String id : new String[] { storm, mailbox }) {
				standIn.query("acknowledgeNotification", "{\"notificationId\":\"" + id + "\"}");
			}
		}
	}

	@Test
	public void securityScreenShowsTheAlarmAndItsKeyboardChecksTheCode() throws Exception {
		connectLocal();
		Activity security = launch(SecurityActivity.class, null);
		ListView devices = (ListView) security.findViewById(R.id.dataobject_list);
		waitFor(() -> row(devices, "House alarm") != null, 10000);
		TextView state = (TextView) row(devices, "House alarm").findViewById(R.id.status_text);
		// Waits for the alarm-off text, so the switch-on tap starts from a known state.
		waitFor(() -> security.getString(R.string.global_alarm_off).contentEquals(state.getText()), 10000);

		// tapRowCommand unfolds the row first when its commands are hidden.
		NotifScreens.tapRowCommand(devices, "House alarm", security.getString(R.string.label_pushButton_action_on));
		Intent keyboardIntent = waitStarted(CodeKeyboardActivity.class, 10000);
		Activity keyboard = launch(CodeKeyboardActivity.class, keyboardIntent);

		// A wrong code must show the error text and leave the alarm disabled on the server.
		type(keyboard, "9999");
		waitFor(() -> shows(keyboard, keyboard.getString(R.string.codekeyboard_wrong_code)), 10000);
		assertEquals("Disabled", standIn.statusValue("global-alarm", "State"));

		type(keyboard, "1234");
		// The right code closes the keyboard and enables the alarm; the row text is then checked
		// on a freshly looked-up row, since the list may have rebuilt its row views.
		waitFor(keyboard::isFinishing, 10000);
		assertEquals("Enabled", standIn.statusValue("global-alarm", "State"));
		waitFor(() -> security.getString(R.string.global_alarm_on)
				.contentEquals(((TextView) row(devices, "House alarm").findViewById(R.id.status_text)).getText()), 10000);
	}

	/**
	 * Clicks one key per digit, then validate; a digit's key is found by its value, for example
	 * '7' - '0' = 7 picks key_7, so any other character gives an index outside the array.
	 */
	static void type(Activity keyboard, String code) {
		int[] keys = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7,
				R.id.key_8, R.id.key_9 };
		for (char c : code.toCharArray()) {
			keyboard.findViewById(keys[c - '0']).performClick();
		}
		keyboard.findViewById(R.id.key_validate).performClick();
	}

	@Test
	public void theSequencesScreenListsAndLaunchesASequence() throws Exception {
		connectLocal();
		Activity screen = launch(SequencesActivity.class, null);
		ListView sequences = (ListView) screen.findViewById(R.id.dataobject_list);
		// Both sequences must be listed before one is started.
		waitFor(() -> row(sequences, "Good night") != null && row(sequences, "Good morning") != null, 10000);

		NotifScreens.tapRowCommand(sequences, "Good night", screen.getString(R.string.label_sequence_action_start));
		// Starting "Good night" must show as "Running" in the server status of seq-night.
		waitFor(() -> "Running".equals(standIn.statusValue("seq-night", "Status")), 10000);
	}

	private List<Integer> favouriteIds() throws Exception {
		return NotifScreens.favouriteIds(manager);
	}

	private DataObject addFromTab(FragmentActivity add, int tabButton, Class<? extends Fragment> tab) throws Exception {
		return NotifScreens.addFromTab(manager, add, tabButton, tab);
	}

	@Test
	public void favouritesAddedFromEachTabShowOnTheFavouritesScreen() throws Exception {
		connectLocal();
		Activity modify = launch(ModifyFavoritesActivity.class, null);
		ListView list = (ListView) modify.findViewById(R.id.modifyFavoritesListView);
		NotifScreens.child(list, 0).performClick();
		FragmentActivity add = (FragmentActivity) launch(AddFavoriteTabActivity.class, waitStarted(AddFavoriteTabActivity.class, 5000));

		List<DataObject> added = new ArrayList<DataObject>();
		added.add(addFromTab(add, R.id.all_button, AddAllFavoritesFragment.class));
		added.add(addFromTab(add, R.id.group_button, AddByGroupFavoritesFragment.class));
		added.add(addFromTab(add, R.id.category_button, AddByCategoryFavoritesFragment.class));

		Activity favourites = launch(FavoritesActivity.class, null);
		ListView shown = (ListView) favourites.findViewById(R.id.dataobject_list);
		for (DataObject favourite : added) {
			waitFor(() -> row(shown, favourite.objectName) != null, 10000);
		}
	}

	@Test
	public void twoRowsTappedTogetherAddTheirOwnFavourites() throws Exception {
		connectLocal();
		FragmentActivity add = (FragmentActivity) launch(AddFavoriteTabActivity.class, null);
		add.findViewById(R.id.all_button).performClick();
		Fragment page = null;
		for (Fragment fragment : add.getSupportFragmentManager().getFragments()) {
			// Keeps the last all-favourites fragment among those the manager holds.
			page = fragment instanceof AddAllFavoritesFragment ? fragment : page;
		}
		ListView list = (ListView) page.getView().findViewById(R.id.addFavoritesListView);
		List<Integer> already = favouriteIds();
		int first = 0;
		// Looks for the first pair of adjacent rows that are both not favourites yet: if item 1
		// already is, first=0 and first=1 fail and the pair 2 and 3 is used.
		while (already.contains(((ModifyFavoriteModel) list.getAdapter().getItem(first)).dataObject.id)
				|| already.contains(((ModifyFavoriteModel) list.getAdapter().getItem(first + 1)).dataObject.id)) {
			first++;
		}
		Integer tapped = ((ModifyFavoriteModel) list.getAdapter().getItem(first)).dataObject.id;
		Integer next = ((ModifyFavoriteModel) list.getAdapter().getItem(first + 1)).dataObject.id;
		// the second row is tapped while the first still slides out
		NotifScreens.tapRow(list, first);
		// No clock time passes between the two taps, so the second lands while the first row's
		// animation runs; each tap must still add its own object.
		NotifScreens.tapRow(list, first + 1);
		waitClock(() -> {
			try {
				// Done once exactly two favourites more are saved; a failed read counts as not
				// yet.
				return favouriteIds().size() == already.size() + 2;
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		assertTrue(favouriteIds().contains(tapped));
		assertTrue(favouriteIds().contains(next));
	}

	@Test
	public void favouritesReorderedByDragAndRemovedStaySo() throws Exception {
		connectLocal();
		Activity add = launch(AddFavoriteTabActivity.class, null);
		// Three additions ensure at least three rows to drag across.
		for (int i = 0; i < 3; i++) {
			addFromTab((FragmentActivity) add, R.id.all_button, AddAllFavoritesFragment.class);
		}
		List<Integer> before = favouriteIds();
		assertTrue(before.size() >= 3);

		Activity modify = launch(ModifyFavoritesActivity.class, null);
		ListView list = (ListView) modify.findViewById(R.id.modifyFavoritesListView);
		// List count minus headers must equal the saved favourites before dragging.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() == before.size(), 10000);
		NotifScreens.drag(list, 0, 2);
		// The condition holds at once, so this only moves the main looper clock on by 100 ms,
		// letting the drop's posted work run.
		waitClock(() -> true, 0);
		List<Integer> expected = new ArrayList<Integer>(before);
		// Dragging the first row onto the third moves it to index 2: [a, b, c, d] becomes [b, c,
		// a, d].
		expected.add(2, expected.remove(0));
		assertEquals(expected, favouriteIds());

		// Removing: the row's action image shows its delete button, which removes it.
		View row = NotifScreens.child(list, list.getHeaderViewsCount());
		row.findViewById(R.id.action_image).performClick();
		// The delete button only becomes visible after the action image's animation, hence
		// waitClock.
		waitClock(() -> row.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE, 5000);
		row.findViewById(R.id.button_delete).performClick();
		Integer removed = expected.remove(0);
		waitClock(() -> {
			try {
				return !favouriteIds().contains(removed);
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		assertEquals(expected, favouriteIds());

		// A new modify screen shows that the order and removal were saved, not only shown.
		Activity again = launch(ModifyFavoritesActivity.class, null);
		ListView shown = (ListView) again.findViewById(R.id.modifyFavoritesListView);
		waitFor(() -> shown.getCount() - shown.getHeaderViewsCount() == expected.size(), 10000);
		for (int i = 0; i < expected.size(); i++) {
			// Adapter positions count the header rows too, hence the offset.
			assertEquals(expected.get(i), ((ModifyFavoriteModel) shown.getAdapter().getItem(i + shown.getHeaderViewsCount())).dataObject.id);
		}
	}
}
