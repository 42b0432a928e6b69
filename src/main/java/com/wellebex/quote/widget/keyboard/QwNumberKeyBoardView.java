/*
 * A vertical LinearLayout that fills itself with the keyboard_number layout. Both constructors go
 * through initView, so instances declared in XML and instances created in code get the same keys.
 */
package com.wellebex.quote.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.wellebex.quotewidget.R;

public class QwNumberKeyBoardView extends LinearLayout {

	public QwNumberKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public QwNumberKeyBoardView(Context context) {
		super(context);
		initView(context);
	}

	void initView(Context context) {
		setOrientation(VERTICAL);
		inflate(context, R.layout.keyboard_number, this);
	}

}
