/*
 * Builds the keypad in initView, which every constructor calls: it inflates the layout, wires the
 * keys and adds the layout as a child. Digits append to valueTextView up to MAX_LENGTH, clear
 * empties it, and any digit or clear hides the error. The send button gets no listener here; the
 * owner takes it from getSendButton and reads the code through getValueTextView.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;

/**
 * Keyboard for a numeric code: ten digit keys, a clear key and a send key. The typed digits are
 * held (masked) by the value text view; the owner reads them when send is pressed and calls
 * showErrorMessage when the code is wrong.
 */
public class NumberCodeKeyboardView extends FrameLayout {

	/**
	 * A thirteenth digit press is ignored.
	 */
	private static final int MAX_LENGTH = 12;

	/**
	 * The index of each id is the digit its key types and shows.
	 */
	private static final int[] DIGIT_BUTTON_IDS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
			R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

	private TextView valueTextView;
	private TextView errorTextView;
	private Button clearButton;
	private Button sendButton;

	public NumberCodeKeyboardView(Context context) {
		super(context);
		initView();
	}

	public NumberCodeKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NumberCodeKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Inflated against this frame without attaching, so the layout parameters are resolved,
		// and then added by addView once the keys are wired.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.common_settings_numbercodekeyboardview, this, false);
		valueTextView = (TextView) view.findViewById(R.id.code_value);
		// Masks what is displayed, while getText still returns the real digits for the owner.
		valueTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		errorTextView = (TextView) view.findViewById(R.id.code_error);
		// INVISIBLE rather than GONE keeps the error's space, so showing it does not shift the
		// keys.
		errorTextView.setVisibility(View.INVISIBLE);
		for (int digit = 0; digit < DIGIT_BUTTON_IDS.length; digit++) {
			final String digitText = String.valueOf(digit);
			Button digitButton = (Button) view.findViewById(DIGIT_BUTTON_IDS[digit]);
			digitButton.setText(digitText);
			digitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					typeDigit(digitText);
				}
			});
		}
		clearButton = (Button) view.findViewById(R.id.button_clear);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				valueTextView.setText("");
				errorTextView.setVisibility(View.INVISIBLE);
			}
		});
		sendButton = (Button) view.findViewById(R.id.button_send);
		addView(view);
	}

	private void typeDigit(String digit) {
		errorTextView.setVisibility(View.INVISIBLE);
		// Appends to the current text, for example "123" becomes "1234". At the limit the press
		// only hides the error.
		CharSequence value = valueTextView.getText();
		if (value.length() < MAX_LENGTH) {
			valueTextView.setText(value.toString() + digit);
		}
	}

	public TextView getValueTextView() {
		return valueTextView;
	}

	public Button getSendButton() {
		return sendButton;
	}

	/**
	 * Tells the user the code is wrong and clears it for another try.
	 */
	public void showErrorMessage() {
		// Clears the code and then shows the error; the next digit or clear hides it again.
		valueTextView.setText("");
		errorTextView.setVisibility(View.VISIBLE);
	}
}
