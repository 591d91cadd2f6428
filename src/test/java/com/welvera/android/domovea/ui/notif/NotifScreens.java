package com.welvera.android.domovea.ui.notif;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.favorites.ModifyFavoriteModel;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the notif job tests do on the screens that JobTestSupport does not: rows as laid out on
 * screen (their taps run animations), commands of a device row, the clock moving on.
 */
final class NotifScreens {

	private static final int[] TEXT_IDS = { R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5, R.id.text_6 };
	private static final int[] BUTTON_IDS = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6 };

	private NotifScreens() {
	}

	/** Like waitFor, but the main looper's clock also moves on (animations, delayed posts). */
	static void waitClock(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not reached in " + timeoutMs + " ms", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app to ask for an activity of that class, then starts it as Android would. */
	static Intent waitStarted(Class<? extends Activity> activityClass, long timeoutMs) {
		final Intent[] found = new Intent[1];
		waitClock(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && activityClass.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, timeoutMs);
		return found[0];
	}

	/** True when some visible text under the view contains the fragment. */
	static boolean contains(View root, String fragment) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(fragment)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (contains(((ViewGroup) root).getChildAt(i), fragment)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The laid-out row of the list that shows the text, scrolled into view; null when none. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View child = child(list, i);
			if (child != null && contains(child, text)) {
				return child;
			}
		}
		return null;
	}

	/** The laid-out view of a list position, after scrolling it into view. */
	static View child(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps, as a user does, the list row of that position. */
	static void tapRow(ListView list, int position) {
		View child = child(list, position);
		assertNotNull("row " + position + " not laid out", child);
		list.performItemClick(child, position, list.getAdapter().getItemId(position));
	}

	/** Unfolds the list row that shows the text when needed, then taps its command of that label. */
	static void tapRowCommand(ListView list, String rowText, String label) {
		View row = row(list, rowText);
		assertNotNull("no row " + rowText, row);
		if (!hasCommand(row, label)) {
			tapRow(list, list.getPositionForView(row));
			waitClock(() -> hasCommand(row(list, rowText), label), 5000);
		}
		tapCommand(row(list, rowText), label);
	}

	/** Taps the command of a device row (or screen) whose label is the given text. */
	static void tapCommand(View root, String label) {
		TextView text = commandText(root, label);
		if (text == null) {
			throw new AssertionError("no command " + label + " in " + dump(root));
		}
		ViewGroup layout = (ViewGroup) text.getParent();
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			View button = layout.findViewById(BUTTON_IDS[i]);
			if (button != null && button.hasOnClickListeners()) {
				button.performClick();
				return;
			}
		}
		layout.performClick();
	}

	/** True when the view shows a command of that label. */
	static boolean hasCommand(View root, String label) {
		return root != null && commandText(root, label) != null;
	}

	private static TextView commandText(View view, String label) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView) {
			for (int id : TEXT_IDS) {
				if (view.getId() == id && label.contentEquals(((TextView) view).getText())) {
					return (TextView) view;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = commandText(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String dump(View view) {
		StringBuilder out = new StringBuilder();
		dump(view, "", out);
		return out.toString();
	}

	private static void dump(View view, String indent, StringBuilder out) {
		out.append('\n').append(indent).append(view.getClass().getSimpleName()).append(' ')
				.append(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-")
				.append(view.getVisibility() == View.VISIBLE ? "" : " hidden")
				.append(view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "")
				.append(view.hasOnClickListeners() ? " click" : "");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}

	/** Drags a row by its drag handle onto the row of another position, as a finger does. */
	static void drag(ListView list, int from, int to) {
		View row = child(list, from + list.getHeaderViewsCount());
		View handle = row.findViewById(R.id.drag_handle);
		int[] listAt = new int[2];
		int[] handleAt = new int[2];
		list.getLocationInWindow(listAt);
		handle.getLocationInWindow(handleAt);
		float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
		float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
		View target = child(list, to + list.getHeaderViewsCount());
		float targetY = target.getTop() + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, (y + targetY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, targetY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, targetY, 0));
	}

	/** Ids of the current house's favourites as saved, in their order. */
	static List<Integer> favouriteIds(com.welvera.android.domovea.services.Manager manager) throws Exception {
		List<Integer> types = new ArrayList<Integer>();
		for (ItemTypeEnum type : ItemTypeEnum.values()) {
			types.add(type.id);
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (DataObject favourite : manager.getBusinessService(ItemsService.class).getFavoriteChildren(types)) {
			ids.add(favourite.id);
		}
		return ids;
	}

	/** Taps, on the add screen's tab, the first row that can still be added; returns its object. */
	static DataObject addFromTab(com.welvera.android.domovea.services.Manager manager, FragmentActivity add, int tabButton, Class<? extends Fragment> tab) throws Exception {
		add.findViewById(tabButton).performClick();
		Fragment page = null;
		for (Fragment fragment : add.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment)) {
				page = fragment;
			}
		}
		assertNotNull(page);
		ListView list = (ListView) page.getView().findViewById(R.id.addFavoritesListView);
		List<Integer> already = favouriteIds(manager);
		for (int i = 0; i < list.getCount(); i++) {
			ModifyFavoriteModel model = (ModifyFavoriteModel) list.getAdapter().getItem(i);
			if (!model.isCategory && !already.contains(model.dataObject.id)) {
				NotifScreens.tapRow(list, i);
				waitClock(() -> {
					try {
						return favouriteIds(manager).contains(model.dataObject.id);
					} catch (Exception e) {
						return false;
					}
				}, 10000);
				return model.dataObject;
			}
		}
		throw new AssertionError("nothing to add on " + tab.getSimpleName());
	}

}
