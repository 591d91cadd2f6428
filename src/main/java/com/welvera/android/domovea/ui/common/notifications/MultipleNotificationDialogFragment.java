/*
 * Shows a dialog saying how many notifications are pending, built from two string resources around
 * the count. The count comes from the arguments and can later be changed through setCounter, which
 * also dismisses the dialog when it drops to zero. Close and cancel only dismiss, while the
 * validate button dismisses and opens the notification list screen.
 */
package com.welvera.android.domovea.ui.common.notifications;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.ui.smartphone.notifications.NotificationListActivity;

public class MultipleNotificationDialogFragment extends
		DialogDomoveaFragment {
	/**
	 * Set from the "Count" argument, then replaced by each non-zero setCounter call.
	 */
	private int count;
	private TextView titleTextView;
	private TextView messageTextView;
	private ImageButton closeButton;
	private Button buttonA;
	private Button buttonB;
	private String part1Msg;
	private String part2Msg;

	public static final MultipleNotificationDialogFragment newInstance(int count) {
		MultipleNotificationDialogFragment fragment = new MultipleNotificationDialogFragment();

		Bundle args = new Bundle();

		args.putInt("Count", count);

		fragment.setArguments(args);

		return fragment;
	}

	public MultipleNotificationDialogFragment() {
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the current theme without a title bar; the app's title TextView takes its place.
		setStyle(DialogDomoveaFragment.STYLE_NO_TITLE,
				getTheme());

		Bundle arguments = getArguments();
		if (arguments == null) {
			throw new IllegalStateException(
					"MultipleNotificationDialogFragment no arguments found");
		}
		if (!arguments.containsKey("Count")) {
			throw new IllegalStateException(
					"MultipleNotificationDialogFragment need a count number");
		}
		this.count = arguments.getInt("Count");

		// Both message parts are loaded once here, since getMessage concatenates them on every
		// update.
		part1Msg = getString(R.string.notifications_several_message_part_1);
		part2Msg = getString(R.string.notifications_several_message_part_2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Makes the dialog window background transparent so only the inflated layout's background
		// is drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return inflater.inflate(R.layout.common_notification_dialog, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleTextView = (TextView) view.findViewById(R.id.title);
		messageTextView = (TextView) view.findViewById(R.id.message);
		closeButton = (ImageButton) view.findViewById(R.id.close_button);
		buttonA = (Button) view.findViewById(R.id.buttonA);
		buttonB = (Button) view.findViewById(R.id.buttonB);
	}

	@Override
	protected void onManagerReady() {
		titleTextView.setText(R.string.notifications_title_key);
		messageTextView.setText(getMessage());
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttonA.setText(R.string.cancel_key);
		buttonA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttonA.setVisibility(View.VISIBLE);
		buttonB.setText(R.string.notifications_several_validate);
		buttonB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// The dialog is dismissed before the notification list activity is opened.
				intentHelper.goToActivity(NotificationListActivity.class);
			}
		});
		buttonB.setVisibility(View.VISIBLE);
	}

	/**
	 * A size of 0 dismisses only a visible dialog and keeps the old count; any other value,
	 * negative included, is shown as is. It uses messageTextView, so it must be called after
	 * onViewCreated.
	 */
	public void setCounter(int size) {
		if (size == 0) {
			if (isVisible()) {
				dismiss();
			}
		} else {
			this.count = size;
			messageTextView.setText(getMessage());
		}
	}

	private String getMessage() {
		// With count 3 the text is part1Msg, a space, "3", a space, then part2Msg.
		return part1Msg + " " + count + " " + part2Msg;
	}
}
