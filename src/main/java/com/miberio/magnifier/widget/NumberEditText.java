/*
 * Works as a single-line decimal input that reports values as they are typed and confirms them
 * when editing finishes. The done key and focus loss (while enabled) both lead to confirmValue.
 * That reparses the text, clamps it to the min and max, snaps it to the optional price step,
 * rewrites it through the optional formatter, and notifies the listeners. A flag stops the
 * programmatic rewrite from reporting as typing, so the change listener hears once per rewrite.
 */
package com.miberio.magnifier.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.magnifier.factory.NumberFormatter;
import com.talrivex.magnifier.model.newmodel.Product;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A number input: typing reports each value; finishing the input (done key or leaving the box)
 * keeps the value inside [min, max], moves it onto the zoom's step, writes it back through the
 * number convertor and reports it confirmed.
 */
public class NumberEditText extends EditText {

    public interface OnValueChangeListener {
        void onValueChanged(double value);
    }

    public interface OnValueConfirmListener {
        void onValueConfirmed(double value);
    }

    /** The step of a product's price: its price increment. */
    public class ProductZoom {

        /**
         * Zero or negative means values pass through zoom unchanged.
         */
        private final BigDecimal step;

        /**
         * Being an inner class, it is created through an editor instance, for example editor.new
         * ProductZoom(product). Any runtime exception while reading the increment leaves the step
         * at zero.
         */
        public ProductZoom(Product product) {
            BigDecimal increment;
            try {
                increment = new BigDecimal(product.getPriceIncrement());
            } catch (RuntimeException e) {
                increment = BigDecimal.ZERO;
            }
            step = increment;
        }

        double zoom(double value) {
            if (step.signum() <= 0) {
                return value;
            }
            // Rounds to the nearest whole multiple of the step, half up. For example, step 0.5 and
            // value 3.3 give 3.3 / 0.5 = 6.6, which rounds to 7, and 7 × 0.5 = 3.5.
            return new BigDecimal(value).divide(step, 0, RoundingMode.HALF_UP).multiply(step).doubleValue();
        }
    }

    private double minValue = 0;
    private double maxValue = Double.MAX_VALUE;
    private NumberFormatter convertor;
    private ProductZoom zoom;
    private OnValueChangeListener onValueChangeListener;
    private OnValueConfirmListener onValueConfirmListener;
    /**
     * True only during the setText in setCurrentValue, so that rewrite does not reach the change
     * listener through the text watcher.
     */
    private boolean settingText;

    public NumberEditText(Context context) {
        this(context, null);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing reports every edit, including ones that leave the text empty or
                // unparseable, which report 0.
                if (!settingText && onValueChangeListener != null) {
                    onValueChangeListener.onValueChanged(getCurrentValue());
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmValue();
                }
                // Returning false lets the editor's default handling of the done action still run
                // after the value is confirmed.
                return false;
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A disabled box that loses focus does not rewrite or confirm its value.
                if (!hasFocus && isEnabled()) {
                    confirmValue();
                }
            }
        });
    }

    private void confirmValue() {
        // Empty or unparseable text is left as typed, and no listener is told.
        if (isValueEmpty()) {
            return;
        }
        // Rewriting first means the confirmed value is the clamped, snapped value the box now
        // shows, not the raw typed one.
        setCurrentValue(getCurrentValue());
        if (onValueConfirmListener != null) {
            onValueConfirmListener.onValueConfirmed(getCurrentValue());
        }
    }

    public boolean isValueEmpty() {
        // Unparseable text such as "." or "-" counts as empty.
        return TextUtils.isEmpty(getText()) || parse() == null;
    }

    private Double parse() {
        try {
            // Commas are removed before parsing, so text shown with grouping separators, for
            // example "1,234.5", reads back as 1234.5.
            return Double.valueOf(getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value typed, 0 when the box is empty. */
    public double getCurrentValue() {
        Double value = parse();
        return value == null ? 0 : value;
    }

    /** Shows the value kept inside [min, max] and on the zoom's step, through the convertor. */
    public void setCurrentValue(double value) {
        // Clamping happens before snapping. For example, with min 0, max 100 and step 0.5, the
        // value 120.3 becomes 100, which stays 100.
        double kept = Math.max(minValue, Math.min(maxValue, value));
        if (zoom != null) {
            kept = zoom.zoom(kept);
        }
        settingText = true;
        // Without a formatter, the plain double text is used, for example "3.5".
        setText(convertor != null ? convertor.format(kept) : String.valueOf(kept));
        settingText = false;
        // Moves the cursor to the end of the new text.
        setSelection(getText().length());
        // After a rewrite, the change listener hears the value parsed back from the displayed
        // text, so a formatter that rounds affects the reported number.
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChanged(getCurrentValue());
        }
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void enableInput() {
        setEnabled(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Turning focusability off also stops the box from taking focus, so focus-loss confirmation
     * cannot start from it.
     */
    public void disableInput() {
        setEnabled(false);
        setFocusable(false);
    }

    public void setNumberConvertor(NumberFormatter convertor) {
        this.convertor = convertor;
    }

    public void setZoom(ProductZoom zoom) {
        this.zoom = zoom;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    public void setOnValueConfirmListener(OnValueConfirmListener listener) {
        this.onValueConfirmListener = listener;
    }
}
