/*
 * Lists the ways to top up and opens the matching screen for the tapped row. initData builds the
 * rows as maps of title, message and drawable id, adding the first option only when a ViewDisplay
 * flag equals "1", and wraps them in a SimpleAdapter. initViews attaches that adapter and
 * dispatches taps by each row's drawable id. onCreate must run initData before initViews, or the
 * list would get a null adapter.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.coin.RechargeActivity;
import com.talrivex.magnifier.model.newmodel.ViewDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeWayActivity extends BaseActivity {

    /**
     * Map keys shared by the row maps, the SimpleAdapter bindings and the click handler.
     */
    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_MESSAGE = "MESSAGE";
    private static final String KEY_IMAGE = "IMAGE";

    private ListAdapter adapter;
    private List<Map<String, Object>> items;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RechargeWayActivity.class));
    }

    @Override
    public void initData() {
        super.initData();
        items = new ArrayList<>();

        // Only the exact string "1" shows this option; the other two rows are always added.
        if (ViewDisplay.getInstance().getAlipay().equals("1")) {
            Map<String, Object> item = new HashMap<>();
            item.put(KEY_TITLE, "支付宝");
            item.put(KEY_MESSAGE, "手机支付，免手续费");
            item.put(KEY_IMAGE, R.drawable.payment_alipay);
            items.add(item);
        }

        Map<String, Object> item = new HashMap<>();
        item.put(KEY_TITLE, "银行卡支付");
        item.put(KEY_MESSAGE, "无需开通网银");
        item.put(KEY_IMAGE, R.drawable.payment_bank_online_);
        items.add(item);


        Map<String, Object> item0=new HashMap<>();
        item0.put(KEY_TITLE, "转账汇款");
        item0.put(KEY_MESSAGE, "资金安全有保障");
        item0.put(KEY_IMAGE, R.drawable.payment_bank_transfer);
        items.add(item0);

        // Keys and view ids pair up by position: the title goes to text1, the message to text2 and
        // the drawable id to image.
        String[] mapKeys = new String[]{KEY_TITLE, KEY_MESSAGE, KEY_IMAGE};
        adapter = new SimpleAdapter(this, items,
                R.layout.adapter_item_payment, mapKeys,
                new int[]{R.id.text1, R.id.text2, R.id.image});
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) parent
                        .getItemAtPosition(position);
                // The drawable id doubles as the option key, so giving two rows the same icon
                // would send both to the first matching case. Two of the rows open
                // TransferActivity with different title strings, and the bank card row opens
                // RechargeActivity.
                switch ((int) item.get(KEY_IMAGE)) {
                    case R.drawable.payment_alipay:
                        TransferActivity.start(RechargeWayActivity.this, R.string.zfb_transfer);
                        break;
                    case R.drawable.payment_bank_online_:
                        RechargeActivity.start(RechargeWayActivity.this);
                        break;
                    case R.drawable.payment_bank_transfer:
                        TransferActivity.start(RechargeWayActivity.this, R.string.transfer_remit);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_recharge_way);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }
}
