/*
 * Collects an alarm code digit by digit and sends it with an on or off command. onAttach reads the
 * target, the direction and the optional group, and onCreateView wires the keypad. onManagerReady
 * marks the service manager as usable. sendCode runs sendCommand on a worker thread and posts the
 * result to onAnswer on the main thread through uiHandler. The code buffer and the sending and
 * managerReady flags are shared by all the handlers: no digit or delete is taken while sending,
 * and validation needs at least one digit and a ready manager.
 */
package com.welvera.android.domovea.ui.common.security;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.alarm.CommandAlarmZone;
import com.welvera.android.domovea.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.tablet.security.CodeKeyboardHandler;

/**
 * Keypad asking the alarm code before an alarm zone or the global alarm control (or one of its
 * groups) is turned on or off. The code goes with the command; the server checks it. A wrong code
 * is told and cleared; an accepted one closes the keypad (through the CodeKeyboardHandler, or by
 * finishing the activity when there is none).
 * Its arguments come from newInstance, or else from the host activity's extras ("DataObject",
 * "startCommand", "groupPosition").
 */
public class CodeKeyboardFragment extends BindedDomoveaFragment {

	private static final String TAG = CodeKeyboardFragment.class.getSimpleName();
	private static final String ARG_DATA_OBJECT = "DataObject";
	private static final String ARG_START_COMMAND = "startCommand";
	private static final String ARG_GROUP_POSITION = "groupPosition";
	/**
	 * A ninth digit press is ignored.
	 */
	private static final int MAX_CODE_LENGTH = 8;
	/**
	 * The index of each id is the digit its key types, so index 3 types '3'.
	 */
	private static final int[] DIGIT_IDS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
			R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9 };

	/**
	 * Bound to the main looper so that the worker's result reaches the views on the UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final StringBuilder code = new StringBuilder();

	private DataObject dataObject;
	private boolean startCommand;
	/** Group of the global alarm control to command (0 to 3), null for the whole alarm. */
	private Integer groupPosition;
	private CodeKeyboardHandler codeKeyboardHandler;

	private TextView titleView;
	private TextView codeView;
	private TextView messageView;
	private Button validateButton;
	/**
	 * True from sendCode until onAnswer; it blocks typing, deleting and resending.
	 */
	private boolean sending = false;
	private boolean managerReady = false;

	public static CodeKeyboardFragment newInstance(DataObject dataObject, boolean startCommand, Integer groupPosition) {
		CodeKeyboardFragment fragment = new CodeKeyboardFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_DATA_OBJECT, dataObject);
		args.putBoolean(ARG_START_COMMAND, startCommand);
		// The group is left out of the bundle when it is null, because an int cannot hold null.
		// onAttach then reads the missing key back as null.
		if (groupPosition != null) {
			args.putInt(ARG_GROUP_POSITION, groupPosition);
		}
		fragment.setArguments(args);
		return fragment;
	}

	public void setCodeKeyboardHandler(CodeKeyboardHandler codeKeyboardHandler) {
		this.codeKeyboardHandler = codeKeyboardHandler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle args = getArguments();
		// The whole bundle switches to the activity's extras, so startCommand and the group come
		// from there too.
		if (args == null || !args.containsKey(ARG_DATA_OBJECT)) {
			args = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
		}
		if (args == null || !args.containsKey(ARG_DATA_OBJECT)) {
			throw new IllegalStateException("CodeKeyboardFragment needs a DataObject");
		}
		dataObject = args.getParcelable(ARG_DATA_OBJECT);
		// A missing startCommand reads as false, which means an off command.
		startCommand = args.getBoolean(ARG_START_COMMAND);
		groupPosition = args.containsKey(ARG_GROUP_POSITION) ? Integer.valueOf(args.getInt(ARG_GROUP_POSITION)) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_security_codekeyboardfragment, container, false);
		titleView = (TextView) view.findViewById(R.id.code_keyboard_title);
		codeView = (TextView) view.findViewById(R.id.code_keyboard_code);
		messageView = (TextView) view.findViewById(R.id.code_keyboard_message);
		validateButton = (Button) view.findViewById(R.id.key_validate);

		for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
			// '0' plus the index gives the character, for example 0 + 7 gives '7'.
			final char c = (char) ('0' + digit);
			view.findViewById(DIGIT_IDS[digit]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!sending && code.length() < MAX_CODE_LENGTH) {
						code.append(c);
						// Typing again replaces a previous wrong-code or failure message with the
						// prompt.
						messageView.setText(R.string.codekeyboard_enter_code);
						refreshCode();
					}
				}
			});
		}
		view.findViewById(R.id.key_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sending && code.length() > 0) {
					code.setLength(code.length() - 1);
					refreshCode();
				}
			}
		});
		view.findViewById(R.id.key_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});

		String action = getString(startCommand ? R.string.codekeyboard_alarm_on : R.string.codekeyboard_alarm_off);
		// For example, an object named "Hall" shows "Hall - " followed by the on or off text, and
		// a null name shows the action text alone.
		titleView.setText(dataObject.objectName != null ? dataObject.objectName + " - " + action : action);
		messageView.setText(R.string.codekeyboard_enter_code);
		// Shows an empty code and leaves validate disabled until a digit is typed and the manager
		// is ready.
		refreshCode();
		return view;
	}

	@Override
	protected void onManagerReady() {
		managerReady = true;
		// Re-evaluates the validate button now that the manager is ready.
		refreshCode();
	}

	/** The code shows as one dot a digit. */
	private void refreshCode() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < code.length(); i++) {
			// Four typed digits show as four dots.
			dots.append('\u25CF');
		}
		codeView.setText(dots.toString());
		// Validate is enabled only when no send is running, at least one digit is typed and the
		// manager is ready.
		validateButton.setEnabled(!sending && code.length() > 0 && managerReady);
	}

	/**
	 * Sends the command with the typed code, off the UI thread.
	 */
	private void sendCode() {
		// The same conditions as the button's enabled state, checked again before anything is
		// sent.
		if (sending || code.length() == 0 || !managerReady) {
			return;
		}
		sending = true;
		messageView.setText(R.string.codekeyboard_sending);
		refreshCode();
		// The code is copied on the UI thread so the worker sends exactly what was typed.
		final String typedCode = code.toString();
		final CommandService commandService = manager.getBusinessService(CommandService.class);
		new Thread(new Runnable() {
			@Override
			public void run() {
				CheckCodeResult result = null;
				try {
					result = sendCommand(commandService, typedCode);
				} catch (RuntimeException e) {
					Log.w(TAG, "Alarm command failed", e);
				}
				final CheckCodeResult answer = result;
				// The post happens even on failure, so sending is always reset.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						onAnswer(answer);
					}
				});
			}
		}).start();
	}

	private CheckCodeResult sendCommand(CommandService commandService, String typedCode) {
		BaseIdentifier identifier = BaseIdentifier.parse(dataObject);
		// With a group, only that group gets the target and the other three get null. For example,
		// position 2 with an on command gives (null, null, TRUE, null), and a position outside 0
		// to 3 gives all nulls.
		if (groupPosition != null) {
			int pos = groupPosition;
			Boolean target = Boolean.valueOf(startCommand);
			return CommandGlobalAlarmControl.setAlarmGroupTarget(commandService, identifier, typedCode,
					pos == 0 ? target : null, pos == 1 ? target : null, pos == 2 ? target : null, pos == 3 ? target : null);
		}
		// Without a group, the object type chooses between the global alarm control and a single
		// alarm zone.
		if (dataObject.objectType == ItemTypeEnum.GLOBAL_ALARM_CONTROL.id) {
			return CommandGlobalAlarmControl.setTarget(commandService, identifier, typedCode, startCommand);
		}
		return CommandAlarmZone.setTarget(commandService, identifier, typedCode, startCommand);
	}

	private void onAnswer(CheckCodeResult result) {
		// Reset before the view check so that the flag clears even when the view is gone.
		sending = false;
		// The view was destroyed while waiting, so there is nothing to update.
		if (getView() == null) {
			return;
		}
		if (result != null && result.isValid) {
			close();
			return;
		}
		// Any answer that is not a valid code clears the typed digits so the user can try again.
		code.setLength(0);
		messageView.setText(result == null ? R.string.codekeyboard_command_failed : R.string.codekeyboard_wrong_code);
		refreshCode();
	}

	private void close() {
		// A handler, when set, takes precedence over finishing the activity.
		if (codeKeyboardHandler != null) {
			codeKeyboardHandler.closeRequested();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
