/*
 * Only inflates activity_help and sets the title bar text; it has no logic of its own.
 */
package com.talrivex.magnifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.miberio.magnifier.widget.TitleBar;
import com.talrivex.magnifier.R;

/**
 * 帮助中心：常见问题。
 */
public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.help_title);
    }
}
