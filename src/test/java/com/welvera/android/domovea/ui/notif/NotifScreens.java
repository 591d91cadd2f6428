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

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the notif job tests do on the screens that JobTestSupport does not: rows as laid out on
 * screen (their taps run animations), commands of a device row, the clock moving on.
 */
final class NotifScreens {

	private static final int[] TEXT_IDS = { R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5, R.id.text_6 };
	private static final int[] BUTTON_IDS = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6 };
	private static final int[] LAYOUT_IDS = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, R.id.layout_6 };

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

	/** Opens the row of the list that shows the text (its commands unfold), then taps its command. */
	static void tapCommand(ListView list, String rowText, String label) {
		View row = row(list, rowText);
		assertNotNull("no row " + rowText, row);
		if (!contains(row, label)) {
			int position = list.getPositionForView(row);
			tapRow(list, position);
			try {
				waitClock(() -> contains(row(list, rowText), label), 5000);
			} catch (AssertionError e) {
				throw new AssertionError(dump(row(list, rowText)) + " started " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			}
		}
		tapCommand(row(list, rowText), label);
	}

	/** Taps the command of a device row whose label is the given text. */
	static void tapCommand(View row, String label) {
		for (int i = 0; i < TEXT_IDS.length; i++) {
			TextView text = (TextView) row.findViewById(TEXT_IDS[i]);
			if (text != null && text.getVisibility() == View.VISIBLE && label.contentEquals(text.getText())) {
				View button = row.findViewById(BUTTON_IDS[i]);
				if (button.hasOnClickListeners()) {
					button.performClick();
				} else {
					row.findViewById(LAYOUT_IDS[i]).performClick();
				}
				return;
			}
		}
		throw new AssertionError("no command " + label + " in the row " + dump(row));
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
}
