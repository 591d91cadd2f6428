package com.welvera.android.domovea.ui.common.multienergy.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataFormatEnum;
import com.welvera.android.domovea.utils.UnitEnum;

import java.math.BigDecimal;

/**
 * A number with its unit label; when editable, a tap opens a dialog to type a new value (kept
 * within the format's range, with at most the given number of decimals).
 */
public class SelectNumberTextView extends TextView {

	/** Told when the user enters a new value. */
	public interface Listener {
		void onValueChanged(double value);
	}

	private Double value;
	private UnitEnum unit;
	private String unitLabel;
	private int decimals;
	private boolean modified;
	private DataFormatEnum format = DataFormatEnum.POSITIVE;
	private Listener listener;

	public SelectNumberTextView(Context context) {
		super(context);
		init();
	}

	public SelectNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog();
			}
		});
	}

	/**
	 * @param rawValue  the value as text (null or not a number: no value)
	 * @param unit      the unit of the value
	 * @param unitLabel the label shown after the value; null for the unit's own symbol
	 * @param decimals  the number of decimals allowed
	 * @param editable  whether a tap opens the input dialog
	 */
	public void setValue(String rawValue, UnitEnum unit, String unitLabel, int decimals, boolean editable) {
		Double parsed = null;
		if (rawValue != null) {
			try {
				parsed = Double.valueOf(rawValue.trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				parsed = null;
			}
		}
		this.value = parsed;
		this.unit = unit;
		this.unitLabel = unitLabel;
		this.decimals = Math.max(0, decimals);
		this.modified = false;
		setClickable(editable);
		setEnabled(editable);
		refreshText();
	}

	/** Range the entered value must stay in. */
	public void forceFormat(DataFormatEnum format) {
		this.format = format;
	}

	/** The value, NaN when there is none. */
	public double getValue() {
		return value == null ? Double.NaN : value;
	}

	/** True once the user has entered a value. */
	public boolean isModified() {
		return modified;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private String formatNumber(double number) {
		BigDecimal decimal = BigDecimal.valueOf(number).setScale(decimals, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		return decimal.scale() < 0 ? decimal.setScale(0).toPlainString() : decimal.toPlainString();
	}

	private void refreshText() {
		String label = unitLabel != null ? unitLabel : (unit != null ? " " + unit.unit : "");
		setText((value == null ? "-" : formatNumber(value)) + label);
	}

	private void showInputDialog() {
		final EditText input = new EditText(getContext());
		input.setInputType(InputType.TYPE_CLASS_NUMBER | (decimals > 0 ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0)
				| (format.min < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
		if (value != null) {
			input.setText(formatNumber(value));
			input.setSelection(input.getText().length());
		}
		new AlertDialog.Builder(getContext()).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onValueTyped(input.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Takes a typed value: refused with a message when it is not a number within the format's range. */
	void onValueTyped(String text) {
		double typed;
		try {
			typed = new BigDecimal(text.trim().replace(',', '.')).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (NumberFormatException e) {
			Toast.makeText(getContext(), R.string.energy_invalid_number, Toast.LENGTH_SHORT).show();
			return;
		}
		if (typed < format.min || typed > format.max) {
			Toast.makeText(getContext(), R.string.energy_invalid_number, Toast.LENGTH_SHORT).show();
			return;
		}
		value = typed;
		modified = true;
		refreshText();
		if (listener != null) {
			listener.onValueChanged(typed);
		}
	}
}
