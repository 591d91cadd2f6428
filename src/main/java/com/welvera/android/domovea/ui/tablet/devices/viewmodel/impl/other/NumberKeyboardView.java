package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataFormatEnum;
import com.welvera.android.domovea.bo.RoundModeEnum;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A number keyboard.
 */
public class NumberKeyboardView extends FrameLayout {
    // UI
    private TextView valueTextView;
    private TextView unitTextView;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private Button zeroButton;
    private Button plusButton;
    private Button pointButton;
    private Button clearButton;
    private Button sendButton;
    // FIELDS
    private DataFormatEnum format;
    private RoundModeEnum roundMode;
    
    /**
     * Constructor
     * @param context context
     * @param attrs attri
     * @param defStyle style
     */
    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    /**
     * Constructor
     * @param context context
     * @param attrs attri
     */
    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    /**
     * Constructor
     * @param context context
     */
    public NumberKeyboardView(Context context) {
        super(context);
        initView();
    }
        
    /**
     * Initialise UI stuff.
     */
    private void initView() {
        // Inflated with a null root and then added with addView. With a null root, the layout
        // parameters on the root of the XML are not applied.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.common_number_keyboard_view, null);
        this.valueTextView = (TextView) view.findViewById(R.id.value);
        this.unitTextView = (TextView) view.findViewById(R.id.unit);
        this.oneButton = (Button) view.findViewById(R.id.button_1);
        this.twoButton = (Button) view.findViewById(R.id.button_2);
        this.threeButton = (Button) view.findViewById(R.id.button_3);
        this.fourButton = (Button) view.findViewById(R.id.button_4);
        this.fiveButton = (Button) view.findViewById(R.id.button_5);
        this.sixButton = (Button) view.findViewById(R.id.button_6);
        this.sevenButton = (Button) view.findViewById(R.id.button_7);
        this.eightButton = (Button) view.findViewById(R.id.button_8);
        this.nineButton = (Button) view.findViewById(R.id.button_9);
        this.zeroButton = (Button) view.findViewById(R.id.button_0);
        this.plusButton = (Button) view.findViewById(R.id.button_plus);
        this.pointButton = (Button) view.findViewById(R.id.button_point);
        this.clearButton = (Button) view.findViewById(R.id.button_clear);
        this.sendButton = (Button) view.findViewById(R.id.button_send);
        
        this.oneButton.setOnClickListener(new NumberClickListener("1"));
        this.twoButton.setOnClickListener(new NumberClickListener("2"));
        this.threeButton.setOnClickListener(new NumberClickListener("3"));
        this.fourButton.setOnClickListener(new NumberClickListener("4"));
        this.fiveButton.setOnClickListener(new NumberClickListener("5"));
        this.sixButton.setOnClickListener(new NumberClickListener("6"));
        this.sevenButton.setOnClickListener(new NumberClickListener("7"));
        this.eightButton.setOnClickListener(new NumberClickListener("8"));
        this.nineButton.setOnClickListener(new NumberClickListener("9"));
        this.zeroButton.setOnClickListener(new NumberClickListener("0"));
        // The point key goes through the same path as the digits. numberTyped refuses a second
        // point.
        this.pointButton.setOnClickListener(new NumberClickListener("."));
        
        this.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets to "0" and re-enables the digits. The point key still follows
                // the round mode through setButtonEnabled.
                valueTextView.setText("0");
                controlPointButton();
                setButtonEnabled(true);
            }
        });
        
        this.plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSign();
            }
        });
        addView(view);
    }
    
    /**
     * Initialise some values.
     * @param value init value
     * @param unit unit
     * @param format metadata format
     * @param roundMode roudingmode
     */
    public void init(String value, String unit, DataFormatEnum format, RoundModeEnum roundMode) {
        // A null or empty value becomes "0", so controlMinMax always has text to parse.
        if (value == null || value.length() == 0) {
            valueTextView.setText("0");
        } else {
            valueTextView.setText(value);
        }
        
        if (unit == null || unit.length() == 0) {
            unitTextView.setText("");
        } else {
            unitTextView.setText(unit);
        }
        
        this.format = format;
        this.roundMode = roundMode;
        // format must be non-null here. The point key is disabled only for UNIT rounding, and a
        // null roundMode leaves it enabled. The sign key is enabled only when the minimum is
        // negative.
        pointButton.setEnabled(roundMode != RoundModeEnum.UNIT);
        plusButton.setEnabled(format.min < 0.0);
        
        // The initial value is clamped to the format bounds before the point key is checked.
        // Clamping may also disable the digits.
        controlMinMax();
        controlPointButton();
        
        String currentText = valueTextView.getText().toString();
        
        if (currentText.contains(".")) {
            int count = currentText.length() - currentText.indexOf(".") - 1;
            if (roundMode != null && roundMode.digits != -1
                    && count >= roundMode.digits) {
                 setButtonEnabled(false);
            }
        }
    }
    
    /**
     * Add the value corresponding to the clicked button.
     * @param number
     */
    private void numberTyped(String number) {
        String currentText = valueTextView.getText().toString();
        
        // A lone zero keeps its sign. Typing 5 on "-0" gives "-5", and typing "." on "-0" gives
        // "-0.".
        if (currentText.equals("0") || currentText.equals("-0")) {
            if (number.equals("0")) {
                // a leading zero is ignored
            } else if (number.equals(".")) {
                appendText(number);
            } else if (currentText.equals("0")) {
                setText(number);
            } else {
                setText("-" + number);
            }
        } else {
            if (currentText.contains(".")) {
                if (number.equals(".")) {
                    // only one decimal point is allowed
                } else {
                    // count is the number of decimals already typed. For "12.3", the length is 4
                    // and the point is at index 2, so count = 4 - 2 - 1 = 1.
                    int count = currentText.length() - currentText.indexOf(".") - 1;
                    // A null roundMode or digits of -1 means the number of decimals is not
                    // limited.
                    if (roundMode == null || roundMode.digits == -1 || count < roundMode.digits) {
                        appendText(number);
                        // count is measured before the append. With digits 2 and "12.3", appending
                        // gives two decimals, 1 + 1 == 2, so the digits are disabled.
                        if (roundMode != null && count + 1 == roundMode.digits) {
                            setButtonEnabled(false);
                        }
                    }
                }
            } else {
                appendText(number);
            }
        }
    }
    
    /**
     * Append a text to the actual TextView.
     * @param txt text to append
     */
    private void appendText(String txt) {
      valueTextView.append(txt); 
      controlMinMax();
      controlPointButton();
    }

    /**
     * Set a text to the actual TextView.
     * @param txt text to set
     */
    private void setText(String txt) {
      valueTextView.setText(txt);
      controlMinMax();
      controlPointButton();
    }

    /**
     * Toggle the sign of the value.
     */
    private void changeSign() {
        String currentText = valueTextView.getText().toString();
        // The minus sign is only ever added at the start of the text, so removing the first
        // character drops it.
        if (currentText.contains("-")) {
            valueTextView.setText(currentText.substring(1));
        } else {
            valueTextView.setText("-" + currentText);
         }
        // Flipping the sign can move the value out of range. For example, with min -10, 50 becomes
        // -50 and is then clamped to -10.
        controlMinMax();
    }
    
    /**
     * Get a reference of the OK button.
     * @return reference of the button
     */
    public Button getSendButton() {
        return sendButton;
    }
    
    /**
     * Get a reference of the value TextView.
     * @return reference of the TextView
     */
    public TextView getValueTextView() {
        return valueTextView;
    }
    
    /**
     * Round a number depending of the precision expected, downward except for the format
     * minimum, which is rounded upward.
     * @param value number to floor
     * @return rounded number
     */
    private String floor(double value) {
        // Locale.ENGLISH gives "." as the decimal separator, which matches the point key and
        // Double.parseDouble. Grouping commas are stripped afterwards. With digits 1, 12345.67
        // becomes "12,345.6" and then "12345.6".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
        // A null roundMode or digits -1 leaves the number of decimals unlimited. The format
        // minimum is rounded upward so the result stays within the bounds.
        formatter.setMaximumFractionDigits(roundMode == null || roundMode.digits == -1
                ? Integer.MAX_VALUE : roundMode.digits);
        formatter.setRoundingMode(format != null && value == format.min
                ? RoundingMode.CEILING : RoundingMode.FLOOR);
        String result = formatter.format(value);
        return result.replace(",", "");
    }
    
    /**
     * Do not allow user enter greater top or lower bottom.
     */
    private void controlMinMax() {
        DataFormatEnum _format = format;
        try {
            if (_format != null) {
                // Texts such as "0." or "-0." parse to 0.0, so a trailing point does not fail.
                double actual = Double.parseDouble(valueTextView.getText().toString());
                if (actual < format.min) {
                    valueTextView.setText(floor(format.min));
                    setButtonEnabled(false);
                } else if (actual > format.max) {
                    valueTextView.setText(floor(format.max));
                    setButtonEnabled(false);
                } else if ((actual == format.min && format.min != 0.0) || (actual == format.max && format.max != 0.0)) {
                    setButtonEnabled(false);
                }
            }
        } catch (NumberFormatException nfe) {
            // The text is expected to be numeric at all times, so a parse failure is rethrown as
            // an unchecked state error.
            throw new IllegalStateException(nfe);
        }
    }
    
    /**
     * Enable or not button "point" depending of round mode set.
     */
    private void controlPointButton() {
        if (roundMode != null) {
            if (roundMode == RoundModeEnum.UNIT) {
                pointButton.setEnabled(false);
            } else {
                // The point key stays enabled only while the value has no point.
                pointButton.setEnabled(!valueTextView.getText().toString().contains("."));
            }
        }
    }
    
    /**
     * Common way to enable or disable few buttons.
     * @param enabled enablement
     */
    private void setButtonEnabled(boolean enabled) {
        oneButton.setEnabled(enabled);
        twoButton.setEnabled(enabled);
        threeButton.setEnabled(enabled);
        fourButton.setEnabled(enabled);
        fiveButton.setEnabled(enabled);
        sixButton.setEnabled(enabled);
        sevenButton.setEnabled(enabled);
        eightButton.setEnabled(enabled);
        nineButton.setEnabled(enabled);
        zeroButton.setEnabled(enabled);
        // Re-enabling goes through controlPointButton so the round mode and single-point rules
        // still apply. Disabling always turns the point key off as well. The sign, clear and send
        // keys are never changed here.
        if (enabled) {
            controlPointButton();
        } else {
            pointButton.setEnabled(false);
        }
    }
    
    /**
     * Action bound to the number and point keys.
     */
    private class NumberClickListener implements OnClickListener {

        /** Value to set. */
        private final String value;
        
        /**
         * Constructor
         * @param value value to set
         */
        public NumberClickListener(String value) {
            this.value = value;
        }
        
        @Override
        public void onClick(View v) {
            numberTyped(value);
        }
    }
}
