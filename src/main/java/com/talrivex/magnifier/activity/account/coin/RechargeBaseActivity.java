/*
 * Provides the shared recharge screen: an amount box with a clear button, up to four quick-amount
 * shortcuts, a single-choice list of payment rows and a pay button. onCreate sets the layout, then
 * calls clearMinAmount, initExtra and initPayTypes in that order, and only then initViews, so
 * those hooks are where subclasses set minAmount, amounts and payTypes. initViews builds the rows
 * from payTypes and keeps one checkbox selected through selectPayType. Pressing pay runs
 * validateAmount, which stores the parsed amount in a field. It then hands that amount and the
 * selected row's position in payTypes to the subclass's pay.
 */
package com.talrivex.magnifier.activity.account.coin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

abstract class RechargeBaseActivity extends BaseActivity {
    /**
     * Codes that subclasses add to payTypes; initViews looks each one up in payTypeCodes to find
     * its row and checkbox.
     */
    class PayTypeCode {
        static final int WEIXIN = 0;
        static final int UNIONPAY = 2;
        static final int ALIPAY = 1;
        static final int QQ = 3;
        static final int SCAN = 4;
        static final int KJ = 5;
        static final int ALIPAY_WAP = 6;
    }

    private static final int baseLayoutRes = R.layout.activity_recharge_base;
    /**
     * payRowIds, payCheckBoxIds and payTypeCodes are parallel arrays: position i in each describes
     * the same payment method, so they must stay the same length and order.
     */
    private static final int[] payRowIds = {R.id.rl_pay_weixin, R.id.rl_pay_zfb, R.id.rl_pay_yinlian, R.id.rl_pay_qq, R.id.rl_pay_saoma,
            R.id.rl_pay_kj, R.id.rl_pay_zfb_wap};
    private static final int[] payCheckBoxIds = {R.id.cb_wx, R.id.cb_zfb, R.id.cb_yl, R.id.cb_qq, R.id.cb_sm, R.id.cb_kj,
            R.id.cb_zfb_wap};
    private static final int[] payTypeCodes = {PayTypeCode.WEIXIN, PayTypeCode.ALIPAY, PayTypeCode.UNIONPAY, PayTypeCode.QQ, PayTypeCode.SCAN,
            PayTypeCode.KJ, PayTypeCode.ALIPAY_WAP};
    private ImageView clearButton;
    private EditText amountInput;
    private TextView[] amountViews;
    private View[] payRows;
    private CheckBox[] payCheckBoxes;
    private BigDecimal amount;

    /**
     * Read by initViews, which always reads exactly indices 0 to 3, so a non-empty array needs at
     * least four entries. Entries past the fourth are not shown.
     */
    public int[] amounts = {500, 1000, 2000, 3000};

    private int[] amountViewIds = {R.id.tv_rmb0, R.id.tv_rmb1, R.id.tv_rmb2, R.id.tv_rmb3};

    public void setAmounts(final int[] amounts) {
        this.amounts = amounts;
    }

    public int[] getAmounts() {
        return amounts;
    }

    /**
     * amount has scale 2, as set by validateAmount. payType is the position of the selected row in
     * payTypes, not a PayTypeCode, and is -1 when payTypes is empty.
     */
    public abstract void pay(final BigDecimal amount, int payType);

    /**
     * Runs first in onCreate, before initViews shows minAmount as the starting text and uses it as
     * the lower bound.
     */
    public abstract void clearMinAmount();

    public abstract void initExtra();

    public abstract void initPayTypes();

    /**
     * Shown as the initial input text and compared against the whole-yuan part of the entered
     * amount.
     */
    public long minAmount = 50;
    public List<Integer> payTypes = new ArrayList<Integer>();
    /**
     * Index into payTypes and payCheckBoxes; -1 means no row has been selected yet.
     */
    private int selectedPay = -1;

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps the clear button visible only while the box holds text, including text typed
            // by the user.
            clearButton.setVisibility(editable.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    };

    /**
     * selectedPay changes before the old box is unchecked. The listener fired by that uncheck sees
     * an unchecked, unselected box and does nothing. Checking the new box after the assignment
     * re-enters with the same index and returns at once, so the calls never recurse further.
     */
    private void selectPayType(int payType) {
        // payType is an index into payCheckBoxes and must lie in 0 to payTypes.size()-1.
        if (payType != selectedPay) {
            int previous = selectedPay;
            selectedPay = payType;
            if (previous != -1) {
                payCheckBoxes[previous].setChecked(false);
            }
            payCheckBoxes[selectedPay].setChecked(true);
        }
    }

    private void setAmountText(String text) {
        amountInput.setText(text);
        // Moves the cursor to the end of the new text so that further typing appends to it.
        amountInput.setSelection(amountInput.getText().toString().trim().length());
        clearButton.setVisibility(text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void initViews() {
        //清除按钮
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            }
        });
        //输入金额
        amountInput = (EditText) findViewById(R.id.et_rmb);
        amountInput.addTextChangedListener(amountWatcher);
        // Starts the box at the minimum, for example "50" with the default, or "0" when a subclass
        // clears it.
        setAmountText(minAmount + "");
        //快捷金额
        if (amounts != null && amounts.length != 0) {
            // The layout has exactly four shortcut views; each shows its amount with a yuan
            // suffix, for example 500 becomes "500元".
            amountViews = new TextView[4];
            for (int i = 0; i < 4; i++) {
                amountViews[i] = (TextView) findViewById(amountViewIds[i]);
                amountViews[i].setText(amounts[i] + "元");
                final int amountIndex = i;
                amountViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAmountText("" + amounts[amountIndex]);
                    }
                });
            }
        } else {
            // A null or empty amounts array hides the whole shortcut row.
            findViewById(R.id.ll_kj_rmb).setVisibility(View.GONE);
        }


        if (payTypes.size() == 0) {
            findViewById(R.id.tv_select_pay_type).setVisibility(View.INVISIBLE);
            findViewById(R.id.sv_select_pay_type).setVisibility(View.INVISIBLE);
        } else {
            // Slot k of both arrays is filled for payTypes.get(k). Every entry of payTypes must be
            // a distinct code found in payTypeCodes, or its slot stays null.
            payRows = new View[payTypes.size()];
            payCheckBoxes = new CheckBox[payTypes.size()];
            SimpleLogger.log("pay", "支付方式有" + payTypes.size() + "种");
            // Walks the known codes and finds where each sits in payTypes. For example, with
            // payTypes [ALIPAY, WEIXIN], WeChat's row lands in slot 1 and Alipay's in slot 0, so
            // row order follows payTypes.
            for (int i = 0; i < payTypeCodes.length; i++) {
                for (int payIndex = 0; payIndex < payTypes.size(); payIndex++) {
                    if (payTypeCodes[i] == payTypes.get(payIndex)) {
                        payRows[payIndex] = findViewById(payRowIds[i]);
                        payCheckBoxes[payIndex] = (CheckBox) findViewById(payCheckBoxIds[i]);
                        final int finalPayIndex = payIndex;
                        payCheckBoxes[payIndex].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // Checking a box selects it. An attempt to uncheck the selected
                                // box is undone, so exactly one box stays checked, as in a radio
                                // group.
                                if (isChecked) {
                                    selectPayType(finalPayIndex);
                                } else if (finalPayIndex == selectedPay) {
                                    compoundButton.setChecked(true);
                                }
                            }
                        });
                        // Only rows for configured codes are made visible here; other rows keep
                        // their layout visibility.
                        payRows[payIndex].setVisibility(View.VISIBLE);
                        payRows[payIndex].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectPayType(finalPayIndex);
                            }
                        });
                        break;
                    }
                }
            }
            // The first configured type starts selected, so selectedPay is 0 whenever payTypes is
            // non-empty.
            selectPayType(0);
        }

        ((TextView) findViewById(R.id.tv_onpay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateAmount stores the parsed value in amount as a side effect; pay reads
                // that field.
                if (validateAmount()) {
                    pay(amount, selectedPay);
                }
            }
        });

        // Tapping the page background closes the soft keyboard.
        findViewById(R.id.ll_recharge_base).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });
    }

    /**
     * Empty input is rejected with a toast. Text BigDecimal cannot parse, such as ".", is also
     * rejected with a toast.
     */
    private boolean validateAmount() {
        String amountText = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amountText)) {
            Toast.makeText(this, "输入金额不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // Rounds to two decimals using banker's rounding: "12.345" becomes 12.34 and "12.355"
            // becomes 12.36.
            amount = new BigDecimal(amountText).setScale(2, RoundingMode.HALF_EVEN);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        // longValue drops the fraction, so with a minimum of 50, "49.99" gives 49 and is rejected,
        // while "50.5" gives 50 and passes.
        if (amount.longValue() < minAmount) {
            Toast.makeText(this, "最少充值" + minAmount + "元", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseLayoutRes);

        // These hooks run after setContentView and before initViews. Any intent extras they depend
        // on must be read before super.onCreate is called.
        clearMinAmount();
        initExtra();
        initPayTypes();

        initViews();
    }

}
