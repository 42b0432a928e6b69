/*
 * Ties button state to input fields and tints progress bars. The two bind methods attach
 * TextWatchers that work out the enabled state again after every edit. They also set the state
 * once straight away, so buttons are right before the user types. Checks go through Validator or a
 * validator the caller passes in.
 */
package com.miberio.magnifier.utils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

public final class ViewUtil {

    /** 短信验证码长度 */
    private static final int CODE_LENGTH = 4;

    private ViewUtil() {
    }

    /**
     * 手机号合法时可获取验证码；手机号合法、验证码为 4 位且已同意协议时可提交
     */
    public static void bindCodeInput(final EditText phoneEdit, final EditText codeEdit, final Button getCodeButton,
                                     final Button submitButton, final boolean agreed) {
        // One watcher serves both fields, and the Editable it receives tells which field changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean phoneValid = Validator.isPhoneNumber(phoneEdit.getText().toString());
                // The get-code button follows only edits to the phone field; typing in the code
                // field leaves it as it was.
                if (s == phoneEdit.getEditableText()) {
                    getCodeButton.setEnabled(phoneValid);
                }
                // agreed is the value passed at bind time. Submit needs all three conditions, so a
                // valid phone with a 3-digit code stays disabled.
                submitButton.setEnabled(agreed && phoneValid && codeEdit.getText().length() == CODE_LENGTH);
            }
        };
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        // Sets the first submit state. The get-code button keeps its current state until the phone
        // field changes.
        submitButton.setEnabled(agreed && Validator.isPhoneNumber(phoneEdit.getText().toString())
                && codeEdit.getText().length() == CODE_LENGTH);
    }

    /**
     * 按 validator 对输入框当前文字的判断启用/禁用按钮，输入变化时重新判断。
     */
    public static void bindValidatedButton(final EditText editText, final Button button,
                                           final com.talrivex.magnifier.factory.InputValidator validator) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(validator.validate(s.toString()));
            }
        });
        // Sets the state for text already in the field, because the watcher only runs on later
        // edits.
        button.setEnabled(validator.validate(editText.getText().toString()));
    }

    public static void setProgressColor(ProgressBar progressBar, int color) {
        // From API 21 the bar is tinted through setProgressTintList. Older versions colour the
        // progress drawable with SRC_IN, which keeps its shape and replaces its colour, and do
        // nothing if there is no drawable.
        if (Build.VERSION.SDK_INT >= 21) {
            progressBar.setProgressTintList(ColorStateList.valueOf(color));
        } else if (progressBar.getProgressDrawable() != null) {
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
