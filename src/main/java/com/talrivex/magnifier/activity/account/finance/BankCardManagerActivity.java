/*
 * Shows either a summary of the bound bank card or a form to bind or change one, chosen by the
 * status string in the launch intent. onCreate reads that status, binds the views and the
 * card-number watcher, draws the matching layout, then fetches the user's name and ID data to fill
 * the form. The bank is picked in BankChooseActivity and comes back through onActivityResult.
 * Submitting posts the token, card number and bank name, and resultHandler stores the reply in the
 * shared UserSession, then either moves on to withdraw or recharge or closes the screen.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.coin.RechargeActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.config.ViewConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.TextUtil;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定银行卡
 */
public class BankCardManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key for the status string. start() writes an int as text, and refreshUi treats null
     * as close, "1" as manage and any other value as add; "2" also means editing an existing card.
     */
    public static final String EXTRA_BANK_STATUS = "EXTRA_BANK_STATU";
    /**
     * Request code for the withdraw and recharge screens opened after a successful bind. Any
     * result under this code is passed up to the caller and closes this screen.
     */
    protected static final int REQUEST_CODE_DEFAULT = 0;
    /**
     * Request code for BankChooseActivity; its OK result carries the chosen bank name under
     * BankChooseActivity.EXTRA_BANK.
     */
    public static final int REQUEST_CODE_BANK_CHOOSE = 1001;

    private EditText cardNumberEdit;
    private LinearLayout tipLayout;
    private TextView bankNameView, bankView;
    private ImageView clearButton;
    private TextView cardDescriptView;
    private TextView cardNumberTipView, realNameView, idCardView;
    private Button addButton;
    private Spinner bankSpinner;//下拉框按钮
    private LinearLayout managerLayout;
    private LinearLayout addLayout;
    private TitleBar titleBar;
    private ArrayAdapter<String> bankAdapter = null; //银行名称下拉框数据适配器
    private ImageView bankLogoView;
    /**
     * Raw status string from the intent, read in onCreate before any view logic runs; see
     * EXTRA_BANK_STATUS for the values that are checked.
     */
    String bankStatus;
    /**
     * Bank name returned by BankChooseActivity. onActivityResult is the only place that sets it,
     * and submitBankCard refuses to send while it is empty.
     */
    private String selectedBank;//选中的银行名称
    /**
     * Tracks whether cardNumberTipView is currently inside tipLayout, so the watcher adds it only
     * once; adding a view that already has a parent throws IllegalStateException.
     */
    private boolean tipAdded = false;


    private HttpServiceHelper httpHelper = new HttpServiceHelper();

    /**
     * Receives the bind or update reply from httpHelper on the thread that built the activity.
     * what == 1 carries the JSON body string in obj; any other value is shown as a network error.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                // Dismissing the progress dialog and re-enabling the button come first, so they
                // happen for every reply, including one that later throws.
                ProgressDialog.dismissProgress();
                addButton.setEnabled(true);

                if (msg != null) {
                    if (msg.what != 1)
                        ToastUtil.show(R.string.network_error);
                    else {
                        String result = (String) msg.obj;
                        //获取返回码
                        int code = Integer.parseInt(Util.getJsonValue(result, "code"));
                        String message = Util.getJsonValue(result, "msg");
                        addButton.setEnabled(true);
                        if (code != 200) {
                            ToastUtil.show(message);
                        } else {
                            String json = Util.getJsonValue(result, "data");
                            String bankNum = Util.getJsonValue(json, "bankNum");
                            String bankName = Util.getJsonValue(json, "bankName");
                            // Both the plain session fields and the cached CheckBankCard are
                            // updated, so later screens see the new card whichever of the two they
                            // read.
                            UserSession.getInstance().setBankNum(bankNum);
                            UserSession.getInstance().setBankName(bankName);
                            CheckBankCard checkBankCard = UserSession.getInstance().getBankCardCheck();
                            if (checkBankCard == null) {
                                checkBankCard = new CheckBankCard();
                            }
                            checkBankCard.setBankName(bankName);
                            checkBankCard.setBankNum(bankNum);
                            UserSession.getInstance().setBankCardCheck(checkBankCard);
                            // EXTRA_USER_ACTION is present only when the screen is launched
                            // through start(). The edit screen opened from the title bar lacks it,
                            // so it takes the toast-and-finish branch.
                            if (getIntent() != null && getIntent().hasExtra("EXTRA_USER_ACTION")) {
                                // Any action other than 0 or 1 opens nothing and leaves this
                                // screen open.
                                int action = getIntent().getIntExtra("EXTRA_USER_ACTION", -1);

                                if (action == 0) {//作为提现流程的一部分
                                    Intent intent = new Intent(BankCardManagerActivity.this, WithdrawActivity.class);
                                    // Started for a result, so onActivityResult can forward the
                                    // withdraw screen's result code and close this one.
                                    startActivityForResult(intent, REQUEST_CODE_DEFAULT);
                                } else if (action == 1) {
                                    //作为充值流程的一部分
                                    Intent intent = new Intent(BankCardManagerActivity.this, RechargeActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE_DEFAULT);
                                }

                            } else {
                                ToastUtil.show(message);
                                finish();
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false passes the message on to Handler.handleMessage, which this anonymous
            // Handler does not override, so nothing further happens.
            return false;
        }
    });


    /**
     * 查询在字符串数组中的位置
     */
    private int findIndex(String str, String[] array) {
        // Linear scan. A name that is not in the array yields 0, the first entry, rather than -1;
        // for example, "X" against {"A","B"} returns 0.
        int len = array.length;
        for (int i = 0; i < len; i++)
            if (array[i].equals(str))
                return i;
        return 0;
    }

    /**
     * Keeps the first six and the last four characters with ten asterisks between them, so input
     * shorter than ten characters makes substring throw. An 18-character ID gives 6 + 10 + 4 = 20
     * characters.
     */
    private String maskIdCard(String idcard) {
        SimpleLogger.log("getIdCardWithStar", idcard);
        return idcard.substring(0, 6) + "**********" + idcard.substring(idcard.length() - 4, idcard.length());
    }

    private void bindViews() {

        titleBar = (TitleBar) findViewById(R.id.title_bar);

        bankView = (TextView) findViewById(R.id.tv_bank);
        cardDescriptView = (TextView) findViewById(R.id.tv_card_descript);
        bankNameView = (TextView) findViewById(R.id.tv_bank_name);
        realNameView = (TextView) findViewById(R.id.textview_realname);
        idCardView = (TextView) findViewById(R.id.textview_id);
        cardNumberEdit = (EditText) findViewById(R.id.edittext_bankcard);
        bankLogoView = (ImageView) findViewById(R.id.imageview_bank_logo);
        clearButton = (ImageView) findViewById(R.id.imageview_bankcard_clear);//清除
        managerLayout = (LinearLayout) findViewById(R.id.layout_manager_bankcard);
        addLayout = (LinearLayout) findViewById(R.id.layout_add_bankcard);
        tipLayout = (LinearLayout) findViewById(R.id.layout_bankcard_tip);

        bankSpinner = (Spinner) findViewById(R.id.spin_bank);
        addButton = (Button) findViewById(R.id.btn_add);//添加银行账号

        clearButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        clearButton.setVisibility(View.INVISIBLE);


        // The large orange preview line is built in code rather than inflated, and the card-number
        // watcher attaches it to or detaches it from tipLayout.
        cardNumberTipView = new TextView(this);
        cardNumberTipView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardNumberTipView.setTextColor(getResources().getColor(R.color.color_orange));
        cardNumberTipView.setPadding(10, 15, 10, 15);
        cardNumberTipView.setTextSize(24);
        cardNumberTipView.setSingleLine(true);
        cardNumberTipView.setEllipsize(TextUtils.TruncateAt.END);

        // The spinner lists ViewConfig.BANK_NAMES in order, so findIndex over the same array gives
        // a valid spinner position.
        bankAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                ViewConfig.BANK_NAMES);
        bankAdapter.setDropDownViewResource(R.layout.spinner_item_style_normal);
        bankSpinner.setAdapter(bankAdapter);

        bankView.setOnClickListener(this);
    }

    /**
     * The int status is sent as its decimal string, so 1 arrives as "1" and matches the string
     * checks in refreshUi and fillUserInfo.
     */
    public static void start(Context context, int action, int bankStatus) {
        Intent intent = new Intent(context, BankCardManagerActivity.class);
        intent.putExtra("EXTRA_USER_ACTION", action);
        intent.putExtra(EXTRA_BANK_STATUS, bankStatus + "");
        context.startActivity(intent);
    }

    /**
     * Inserts a space after every fourth character up to the sixteenth; everything past the
     * sixteenth stays in one final group. For example, 11 characters "12345678901" fall in the len
     * <= 12 branch and become "1234 5678 901", 19 characters split 4+4+4+4+3, and 4 or fewer come
     * back unchanged.
     */
    private String formatCardNumber(String number) {
        int len = number.length();
        if (len > 4) {
            if (len <= 8)
                number = number.substring(0, 4) + " " + number.substring(4);
            else if (len <= 12)
                number = number.substring(0, 4) + " " + number.substring(4, 8) + " "
                         + number.substring(8);
            else if (len <= 16)
                number = number.substring(0, 4) + " " + number.substring(4, 8) + " "
                         + number.substring(8, 12) + " " + number.substring(12);
            else
                number = number.substring(0, 4) + " " + number.substring(4, 8) + " "
                         + number.substring(8, 12) + " " + number.substring(12, 16) + " "
                         + number.substring(16);
        }
        return number;
    }

    /**
     * null closes the screen, "1" shows the bound card read from UserSession, and every other
     * value shows the add form through fillUserInfo. The layouts are toggled with INVISIBLE, so
     * the hidden one still takes up space.
     */
    private void refreshUi() {
        if (bankStatus == null) {
            finish();
        } else if (bankStatus.equals("1")) {
            managerLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.INVISIBLE);
            titleBar.setTitle(R.string.manager_bankcard);
            String mNameBank = UserSession.getInstance().getBankName();
            bankNameView.setText(mNameBank);
            // getBankNum holds the full number (status "2" pre-fills it); the manage view shows its tail
            String bankNum = UserSession.getInstance().getBankNum();
            // Math.max keeps substring valid for a number shorter than four characters, which is
            // then shown whole.
            cardDescriptView.setText(getResources().getString(R.string.tail_num) + "  " + bankNum.substring(Math.max(0, bankNum.length() - 4)));
            bankLogoView.setImageResource(Util.getBankLogoRes(mNameBank));
            // 修改：以状态 "2" 重开本页，改好后提示并关闭
            titleBar.setRightText("修改", new TitleBar.ButtonsClickListener() {
                @Override
                public void onButtonClick(View view) {
                    startActivity(new Intent(BankCardManagerActivity.this, BankCardManagerActivity.class)
                            .putExtra(EXTRA_BANK_STATUS, "2"));
                    finish();
                }
            });
        } else {
            managerLayout.setVisibility(View.INVISIBLE);
            addLayout.setVisibility(View.VISIBLE);
            titleBar.setTitle(R.string.add_bankcard);
            fillUserInfo();
        }

    }

    /**
     * Fills the user fields from UserSession. The name view shows the session id, which
     * loadUserInfo sets from the user name, and the ID view shows the realName field, which
     * loadUserInfo sets from the ID card number and which TextUtil masks. refreshUi calls this for
     * the add form, and it runs again whenever loadUserInfo succeeds, whatever the status,
     * overwriting the first fill.
     */
    private void fillUserInfo() {
        realNameView.setText(UserSession.getInstance().getSessionId());
        if (!TextUtils.isEmpty(UserSession.getInstance().getRealName())) {
            idCardView.setText(TextUtil.hideIdCardNumber(UserSession.getInstance().getRealName()));
        }
        // When editing, the current card and bank are prefilled. setText fires the watcher, so the
        // preview line and add-button state update at once.
        if (bankStatus.equals("2")) {
            cardNumberEdit.setText(UserSession.getInstance().getBankNum());
            cardNumberEdit.setSelection(cardNumberEdit.getText().length());
            String bankName = UserSession.getInstance().getBankName();
            // findIndex falls back to position 0 when the stored bank name is not in BANK_NAMES.
            bankSpinner.setSelection(findIndex(bankName, ViewConfig.BANK_NAMES));
        }
    }

    //根据token获取用户信息
    private void loadUserInfo() {
        // Looks up the user by the session token and copies the user name and ID number into
        // UserSession. A failed response shows its message, and transport errors go to
        // SimpleErrorListener; the request is tagged with getRequestTag().
        RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>> builder = new RequestBuilder<>();
        builder.url(ApiConfig.buildUrl(ApiConfig.ApiURL.CHECK_USERNAME))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<CheckUsername> response) {

                        if (response.isSuccess() && response.getData() != null) {
                            CheckUsername data = response.getData();
                            UserSession.getInstance().setSessionId(data.getUserName());
                            UserSession.getInstance().setRealName(data.getIdCardNum());
                            fillUserInfo();

                        } else
                            ToastUtil.show(response.getMsg());
                    }
                })
                .errorListener(new SimpleErrorListener())
                .build()
                .send(getRequestTag());
    }

    /**
     * Keeps the clear icon, the preview line and the add button in step with the card-number text
     * after every edit, including setText calls made in code.
     */
    private void bindCardNumberWatcher() {
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                if (length == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    // Removing a view that is not a child of tipLayout has no effect, so this
                    // branch does not need to check tipAdded.
                    tipLayout.removeView(cardNumberTipView);
                    tipAdded = false;
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    if (!tipAdded) {
                        tipLayout.addView(cardNumberTipView);
                        tipAdded = true;
                    }

                    cardNumberTipView.setText(formatCardNumber(s.toString()));
                }

                // The button is enabled only at 16 or more characters, counting any spaces the
                // user typed; a 15-character entry leaves it disabled.
                if (length >= 16) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
            }
        });

    }


    /**
     * Posts the token, the trimmed card number and the selected bank to the bind path, or to the
     * update path when the status is "2"; the reply arrives in resultHandler. The button stays
     * disabled until that reply, so repeated taps do not send twice.
     */
    private void submitBankCard() {
        if (TextUtils.isEmpty(selectedBank)) {
            ToastUtil.show("请选择银行！");
            return;
        }
        ProgressDialog.showProgress(this);
        addButton.setEnabled(false);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
        params.add(new BasicNameValuePair("bankNum", cardNumberEdit.getText().toString().trim()));
        params.add(new BasicNameValuePair("bankName", selectedBank));//银行名称
        String url;
        if (bankStatus.equals("2"))
            url = "/user/user/updatebank";//修改银行账号
        else
            url = "/user/user/bindBank";//绑定银行账号

        // The path is passed as written, whereas loadUserInfo builds its URL with
        // ApiConfig.buildUrl.
        httpHelper.sendRequest(url, params, resultHandler);//访问网络
    }

    /**
     * Both ids lead to the same action: the card field is emptied and the clear icon hidden.
     */
    public void clearListener(View v) {
        if (v.getId() == R.id.imageview_realname_clear) {
            cardNumberEdit.setText("");
            clearButton.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.imageview_id_clear) {
            cardNumberEdit.setText("");
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result from the withdraw or recharge screen is forwarded as this screen's own result
        // and the screen closes, so the caller sees the downstream outcome.
        if (requestCode == REQUEST_CODE_DEFAULT) {
            setResult(resultCode);
            finish();
        }
        // Only an OK result from the bank chooser is handled; a cancel leaves selectedBank as it
        // was.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_BANK_CHOOSE:
                        selectedBank=data.getStringExtra(BankChooseActivity.EXTRA_BANK);
                        bankView.setText(selectedBank);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_bankcard_clear:
                // Clearing the text fires the watcher, which hides the icon, removes the preview
                // line and disables the add button.
                cardNumberEdit.setText("");
                break;
            case R.id.btn_add:
                submitBankCard();
                break;
            case R.id.tv_bank:
                Intent bankChooseIntent = new Intent(this, BankChooseActivity.class);
                startActivityForResult(bankChooseIntent, REQUEST_CODE_BANK_CHOOSE);
                break;
        }
    }

    /**
     * Order matters here. bankStatus must be read before refreshUi, and the watcher must already
     * be attached when fillUserInfo calls setText on the card field.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bankStatus = getIntent().getStringExtra(EXTRA_BANK_STATUS);
        setContentView(R.layout.activity_bankcard_manager);
        bindViews();
        bindCardNumberWatcher();
        refreshUi();
        loadUserInfo();

    }
}
