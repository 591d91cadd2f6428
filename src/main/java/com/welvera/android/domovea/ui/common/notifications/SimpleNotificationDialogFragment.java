/*
 * Shows one notification in a dialog that the back key and outside taps cannot close, and lets the
 * user acknowledge or answer it. newInstance stores the Notification in the arguments and onCreate
 * reads it back into the notification field, which every later step uses. onViewCreated fills the
 * title and message and wires the close button. onManagerReady then builds the answer buttons, so
 * it relies on onViewCreated having found buttonA and buttonB. OK and every answer dismiss the
 * dialog first, then call NotificationService on a new thread so that the network work stays off
 * the UI thread.
 */
package com.welvera.android.domovea.ui.common.notifications;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of a basic or extended notification: its title and message, with OK (acknowledges it) for
 * a basic one, or one button per answer the notification offers for an extended one (the answer is
 * sent to the server). The close button only hides the popup; the notification stays pending.
 */
public class SimpleNotificationDialogFragment extends DialogDomoveaFragment {

	/**
	 * Log tag for answers that could not be sent.
	 */
	private static final String TAG = SimpleNotificationDialogFragment.class.getSimpleName();

	private Notification notification;
	private TextView titleTextView;
	private TextView messageTextView;
	private ImageButton closeButton;
	private Button buttonA;
	private Button buttonB;

	public static final SimpleNotificationDialogFragment newInstance(Notification notification) {
		SimpleNotificationDialogFragment fragment = new SimpleNotificationDialogFragment();
		Bundle args = new Bundle();
		// The key must match the one onCreate checks, or onCreate throws.
		args.putParcelable("Notification", notification);
		fragment.setArguments(args);
		return fragment;
	}

	public SimpleNotificationDialogFragment() {
		// Closed only by its buttons.
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogDomoveaFragment.STYLE_NO_TITLE, getTheme());

		Bundle arguments = getArguments();
		// Fails at creation rather than with a null notification later in onViewCreated.
		if (arguments == null || !arguments.containsKey("Notification")) {
			throw new IllegalStateException("SimpleNotificationDialogFragment need a Notification");
		}
		notification = (Notification) arguments.getParcelable("Notification");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Transparent window so only the layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return inflater.inflate(R.layout.common_notification_dialog, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleTextView = (TextView) view.findViewById(R.id.title);
		messageTextView = (TextView) view.findViewById(R.id.message);
		closeButton = (ImageButton) view.findViewById(R.id.close_button);
		buttonA = (Button) view.findViewById(R.id.buttonA);
		buttonB = (Button) view.findViewById(R.id.buttonB);

		// A null or empty title falls back to the generic notifications title.
		if (TextUtils.isEmpty(notification.title)) {
			titleTextView.setText(R.string.notifications_title_key);
		} else {
			titleTextView.setText(notification.title);
		}
		// A null message shows as empty text.
		messageTextView.setText(notification.message != null ? notification.message : "");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onManagerReady() {
		final NotificationService notificationService = manager.getBusinessService(NotificationService.class);

		// Answers count only for an EXTENDED_NOTIFICATION, with null entries dropped. For example,
		// buttons [A, null, B] give two answers, and a basic notification gives none.
		List<NotificationButtonEnum> answers = new ArrayList<NotificationButtonEnum>();
		if (notification.notificationType == NotificationTypeEnum.EXTENDED_NOTIFICATION && notification.notificationButtons != null) {
			for (NotificationButtonEnum answer : notification.notificationButtons) {
				if (answer != null) {
					answers.add(answer);
				}
			}
		}

		if (answers.isEmpty()) {
			// Basic notification (or an extended one without answers): OK acknowledges it.
			buttonA.setVisibility(View.GONE);
			buttonB.setText(R.string.ok_key);
			buttonB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// The runnable captures this reference once, so the thread keeps the
					// notification even after the dialog is gone.
					final Notification validated = notification;
					// The result of setValidated is neither awaited nor shown.
					new Thread(new Runnable() {
						@Override
						public void run() {
							notificationService.setValidated(validated);
						}
					}).start();
				}
			});
			buttonB.setVisibility(View.VISIBLE);
		} else {
			// One button per answer: the first two use the layout's buttons, others are added
			// after them.
			buttonA.setVisibility(View.GONE);
			buttonB.setVisibility(View.GONE);
			// Buttons past the second are added to buttonA's parent, after the layout's own
			// buttons. For example, four answers use buttonA, buttonB and two new buttons.
			ViewGroup buttonsLayout = (ViewGroup) buttonA.getParent();
			for (int i = 0; i < answers.size(); i++) {
				Button button;
				if (i == 0) {
					button = buttonA;
				} else if (i == 1) {
					button = buttonB;
				} else {
					button = new Button(ctx);
					// Zero width with weight 1 gives each added button an equal share of the row's
					// width in a horizontal LinearLayout.
					buttonsLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				}
				final NotificationButtonEnum answer = answers.get(i);
				// Each button is labelled with its answer's own string resource.
				button.setText(answer.buttonLabelId);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendResponse(notificationService, answer);
					}
				});
				button.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Closes the popup and sends the answer in the background; a failure is told with a toast.
	 */
	private void sendResponse(final NotificationService notificationService, final NotificationButtonEnum answer) {
		// The application context is taken before dismiss so the toast still has a context after
		// the fragment is gone.
		final Context appContext = ctx.getApplicationContext();
		final Notification answered = notification;
		dismiss();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only NotConnectedException is caught here; it is logged with the
					// notification id and the user is told the connection failed.
					notificationService.sendResponse(answered, answer);
				} catch (NotConnectedException e) {
					Log.w(TAG, "Answer to notification " + answered.notificationId + " not sent", e);
					ToastHelper.showConnectionFailed(appContext);
				}
			}
		}).start();
	}
}
