/*
 * Keeps a coupon code field in groups of four characters separated by single spaces, reformatting
 * after each edit and moving the cursor to the end.
 */
package com.talrivex.magnifier.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 优惠券兑换码输入格式化：去掉用户输入的空格，每 4 个字符插入一个空格（如 "ABCD EFGH IJ"），光标保持在末尾。
 */
public class CouponCodeWatcher implements TextWatcher {

    private final EditText editText;
    /**
     * Set while the text is replaced, because replace fires afterTextChanged again on this
     * watcher.
     */
    private boolean formatting;

    public CouponCodeWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String plain = s.toString().replaceAll(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            // Example: "ABCDEFGHIJ" gives "ABCD EFGH IJ"; a space goes before indexes 4 and 8.
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(plain.charAt(i));
        }
        // Only differing text is replaced, so both the nested call made by replace and already
        // formatted input change nothing.
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            editText.setSelection(s.length());
        }
    }
}
