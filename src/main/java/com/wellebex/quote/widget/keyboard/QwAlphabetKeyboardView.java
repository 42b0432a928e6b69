/*
 * A vertical LinearLayout that fills itself with the keyboard_alphabet layout. Both constructors
 * go through initView, so instances declared in XML and instances created in code get the same
 * keys.
 */
package com.wellebex.quote.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.wellebex.quotewidget.R;

public class QwAlphabetKeyboardView extends LinearLayout {

	public QwAlphabetKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public QwAlphabetKeyboardView(Context context) {
		super(context);
		initView(context);
	}

	void initView(Context context) {
		setOrientation(VERTICAL);

		inflate(context, R.layout.keyboard_alphabet, this);
	}

}
