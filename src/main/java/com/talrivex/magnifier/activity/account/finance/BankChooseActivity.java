/*
 * Lists banks fetched from the server and, when opened for picking, returns the tapped bank's name
 * to the caller under EXTRA_BANK with RESULT_OK. onCreate sets the static pickMode from the
 * intent, builds the list, then starts loading. A shared empty view shows load progress and
 * failure and retries when tapped. Each row uses a remote image when one is given, with a local
 * icon looked up by bank name as the placeholder or fallback.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.config.ViewConfig;
import com.talrivex.magnifier.model.newmodel.Bank;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BankChooseActivity extends BaseActivity {

    /**
     * Key of the result extra. Its value is the bank's display name, which BankCardManagerActivity
     * submits as the bank name.
     */
    public static final String EXTRA_BANK = "bank";
    private static final String EXTRA_PICK_MODE = "pick_mode";

    private TextView emptyView;
    private List<Bank> banks;
    private BankAdapter bankAdapter;
    /**
     * Static, so one value is shared by every instance. It starts true and onCreate sets it from
     * the launching intent, which start() marks as not picking.
     */
    private static boolean pickMode = true;


    /**
     * Opens the list for browsing only; row taps then do nothing and no result is returned.
     */
    public static void start(Activity activity) {
        pickMode = false;
        activity.startActivity(new Intent(activity, BankChooseActivity.class)
                .putExtra(EXTRA_PICK_MODE, false));
    }

    /**
     * A response with null data keeps the empty view visible with a failure text. Otherwise the
     * view is hidden and the adapter takes the new list, replacing the empty one created in
     * initViews.
     */
    private void showBanks(com.talrivex.magnifier.model.newmodel.Response<List<Bank>> response) {
        banks = response.getData();
        if (banks == null)
            emptyView.setText("加载失败!");
        else {
            emptyView.setVisibility(View.GONE);
            bankAdapter.setBanks(banks);
        }
    }

    private void initViews() {
        banks = new ArrayList<>();

        emptyView = (TextView) findViewById(R.id.tv_empty);
        // Tapping the placeholder text sends the request again, so a failed load can be retried.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBanks();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with the same empty list as banks until showBanks swaps in the loaded
        // one.
        listView.setAdapter(bankAdapter = new BankAdapter(banks, BankChooseActivity.this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pickMode) {//选择模式的话,通过Extra返回选择结果
                    BankChooseActivity.this.setResult(RESULT_OK,
                            new Intent().putExtra(EXTRA_BANK,
                                    bankAdapter.getBank(position).getBankName()));
                    finish();
                }
            }
        });
    }

    /**
     * Sets the loading text, then requests the bank list. A response whose isSuccess is false
     * changes nothing, so the loading text stays. Transport errors run SimpleErrorListener's
     * handling and then show the failure text; the request is tagged with this class's simple
     * name.
     */
    private void loadBanks() {

        emptyView.setText("加载中...");
        new RequestBuilder<Response<List<Bank>>>()
                .url(ApiConfig.buildUrl(ApiConfig.ApiURL.BANK_LIST))
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<List<Bank>>>() {
                }.getType())
                .listener(new com.android.volley.Response.Listener<com.talrivex.magnifier.model.newmodel.Response<List<Bank>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<List<Bank>> response) {
                        if (response.isSuccess())
                            showBanks(response);
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                emptyView.setText("加载失败!");
            }
        })
                .build()
                .send(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_choose);
        // An intent without the extra, such as the one BankCardManagerActivity builds, counts as
        // pick mode.
        pickMode = getIntent().getBooleanExtra(EXTRA_PICK_MODE, true);
        initViews();
        loadBanks();

    }


    /**
     *  持有的银行列表,网络存取的
     */
    private class BankAdapter extends BaseAdapter {

        private List<Bank> banks;
        private LayoutInflater inflater;
        private Context context;

        public BankAdapter(List<Bank> banks, Context context) {
            inflater = LayoutInflater.from(context);
            this.banks = banks;
            this.context = context;
        }

        /**
         * Finds the bank's position in BANK_NAMES and returns the icon at the same position in
         * BANK_ICONS, so the two arrays must stay parallel. An unknown name gives index 0 and so
         * the first icon; if a name appears twice, the last match wins.
         */
        private int getBankIconRes(String bankName) {
            int index = 0;
            int len = ViewConfig.BANK_NAMES.length;
            for (int i = 0; i < len; i++)
                if (bankName.equals(ViewConfig.BANK_NAMES[i]))
                    index = i;

            return ViewConfig.BANK_ICONS[index];
        }

        private void bindItem(ViewHolder holder, int position) {
            Bank bank = getBank(position);
            holder.nameView.setText(bank.getBankName());
            // Picasso shows the local icon while the remote image loads; with no image address,
            // the local icon is set directly.
            if (!TextUtils.isEmpty(bank.getImgAddr()))
                Picasso.with(context)
                        .load(bank.getImgAddr())
                        .placeholder(getBankIconRes(bank.getBankName()))
                        .into(holder.iconView);
            else
                holder.iconView.setImageResource(getBankIconRes(bank.getBankName()));

            holder.tipsView.setText(bank.getRemark());
        }

        public Bank getBank(int position) {
            return banks.get(position);
        }

        public void setBanks(List<Bank> banks) {
            this.banks = banks;
            notifyDataSetChanged();
        }

        public int getCount() {
            // A null list is treated as empty.
            return banks != null ? banks.size() : 0;
        }

        public Object getItem(int position) {
            return getBank(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Recycles row views: a new row is inflated once and its child views are cached in a
         * ViewHolder stored as the tag, and reused rows are rebound from that tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_bank_choose, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.tipsView = (TextView) convertView.findViewById(R.id.tips);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            bindItem(holder, position);
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView tipsView;
        }
    }
}
