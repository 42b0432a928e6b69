/*
 * Shows a static screen that only inflates the money description layout.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;

public class MoneyDescriptionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_description_activity);
    }
}
