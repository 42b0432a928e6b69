/*
 * Inflates fragment_found and opens one of three activities depending on which entry is tapped.
 * The fragment itself is the click listener for all three entries, so onClick tells taps apart by
 * view id, and an id without a case does nothing.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.found.CustomerServiceActivity;
import com.talrivex.magnifier.activity.found.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.found.TradingToRemindActivity;

/**
 * "发现" 页面：系统消息、交易提醒、客服中心
 */
public class FoundFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, container, false);
        // The three ids must exist in fragment_found; otherwise findViewById returns null and
        // setOnClickListener throws.
        view.findViewById(R.id.found_system_message).setOnClickListener(this);
        view.findViewById(R.id.found_trade_remind).setOnClickListener(this);
        view.findViewById(R.id.found_customer_service).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.found_system_message:
                // getActivity() supplies the host activity as the Intent's context.
                startActivity(new Intent(getActivity(), SysMsgInfoActivity.class));
                break;
            case R.id.found_trade_remind:
                startActivity(new Intent(getActivity(), TradingToRemindActivity.class));
                break;
            case R.id.found_customer_service:
                startActivity(new Intent(getActivity(), CustomerServiceActivity.class));
                break;
        }
    }
}
