/*
 * Shows one trade order read from the intent's "order_detail" parcelable: bindViews looks up the
 * views and sets the title, then fillOrderData computes the profit and copies the record's fields
 * into the text views. When the intent carries no record, the views are not bound or filled and
 * the layout stays as inflated. Prices and counts arrive as strings and are parsed here, so a
 * non-numeric price or count throws NumberFormatException from the parse calls.
 */
package com.talrivex.magnifier.activity.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.gson.TradeRecordModel;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public class OrderDetailActivity extends BaseActivity {

    /**
     * Null when the intent has no "order_detail" extra; bindViews and fillOrderData both check it
     * before use.
     */
    TradeRecordModel tradeRecord;

    private TextView titleText;
    private TextView profitText;
    private TextView allocationText;
    private TextView multipleText;
    private TextView stockNameText;
    private TextView cashFundText;
    private TextView counterFeeLabel;
    private TextView counterFeeText;
    private TextView totalInterestText;
    private TextView saleDateText;
    private TextView buyPriceText;
    private TextView displayIdText;
    private TextView createDateText;
    private TextView finishDateText;

    private int flags = 0;

    private void bindViews() {
        // View lookups are skipped without a record, which is why onCreate checks the record again
        // before fillOrderData uses these fields.
        if(tradeRecord != null){
            titleText=(TextView)findViewById(R.id.tv_title);
            profitText=(TextView)findViewById(R.id.tv_profit_text);
            allocationText=(TextView)findViewById(R.id.finacy_alllocation_tv);
            multipleText=(TextView)findViewById(R.id.mutiple_tv);
            stockNameText=(TextView)findViewById(R.id.tv_stock_name);
            cashFundText=(TextView)findViewById(R.id.cash_fund_tv);
            counterFeeLabel=(TextView)findViewById(R.id.counter_fee_tv);
            counterFeeText=(TextView)findViewById(R.id.tv_counter_fee);
            totalInterestText=(TextView)findViewById(R.id.total_interest_tv);
            saleDateText=(TextView)findViewById(R.id.sysset_sale_date_tv);
            buyPriceText=(TextView)findViewById(R.id.buy_price_tv);
            displayIdText=(TextView)findViewById(R.id.display_id_tv);
            createDateText=(TextView)findViewById(R.id.textview_date_create);
            finishDateText=(TextView)findViewById(R.id.textview_date_finish);
            //set title and hide search button
            titleText.setText(R.string.order_detail);
            ImageView searchView=(ImageView)findViewById(R.id.iv_search);
            // The search icon is hidden but keeps its space, and a layout without it is tolerated.
            if(searchView!=null)
                searchView.setVisibility(View.INVISIBLE);
        }
    }

    private void fillOrderData(){
        Resources res=getResources();
        // Profit is (sale price − buy price) × count when a sale price is present, otherwise
        // (current price − buy price) × count, otherwise 0; example: sale "12.5", buy "10", count
        // "3" gives 2.5 × 3 = 7.5.
        Double profitAmt=0.0;
        if(tradeRecord.getSalePrice() != null && tradeRecord.getSalePrice().length()>0){
            profitAmt=(Double.parseDouble(tradeRecord.getSalePrice())-Double.parseDouble(tradeRecord.getBuyPrice())) * Integer.parseInt(tradeRecord.getBuyCount());
        }else if(tradeRecord.getCurPrice()!=null){
            profitAmt=(Double.parseDouble(tradeRecord.getCurPrice())-Double.parseDouble(tradeRecord.getBuyPrice())) * Integer.parseInt(tradeRecord.getBuyCount());
        }
        // Rounds half up to two decimals for display, so 7.456 becomes 7.46.
        BigDecimal bg = new BigDecimal(profitAmt);
        double profit = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        String profitStr;
        // A positive profit gets a leading "+" and the layout's text colour; zero or a loss turns
        // green_bright and shows the number with only its own minus sign, so 7.5 shows "+7.5" and
        // −3.2 shows "-3.2".
        if(profitAmt>0){
            profitStr="+"+profit;
        }else{
            profitText.setTextColor(res.getColor(R.color.green_bright));
            profitStr=profit+"";
        }
        profitText.setText(profitStr);

        allocationText.setText(R.string.text_order_type_1);
        // Field-to-view mapping follows the code, not the view names: operate amount, stock name,
        // buy count, loss fund, counter fee inside the include_counter_fee format, order id, then
        // create date.
        multipleText.setText(tradeRecord.getOperateAmt());
        stockNameText.setText(tradeRecord.getStockName());
        cashFundText.setText(tradeRecord.getBuyCount());
        counterFeeLabel.setText(tradeRecord.getLossFund());
        counterFeeText.setText(String.format(res.getString(R.string.include_counter_fee), tradeRecord.getCounterFee()));
        totalInterestText.setText(tradeRecord.getOrderId());
        saleDateText.setText(tradeRecord.getCreateDate());
        buyPriceText.setText(tradeRecord.getBuyPrice()+res.getString(R.string.rmb_yuan));
        // An open order with no sale price shows the temp_null text in place of a sale price.
        if(tradeRecord.getSalePrice()!=null && tradeRecord.getSalePrice().length()>0){
            displayIdText.setText(tradeRecord.getSalePrice()+res.getString(R.string.rmb_yuan));
        }else{
            displayIdText.setText(R.string.temp_null);
        }
        createDateText.setText(tradeRecord.getCreateDate());
        finishDateText.setText(tradeRecord.getFinishDate());


    }

    @Override
    public void backBtnListener(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_buy_order_detail);
        //get data from intent
        Intent intent = getIntent();
        if (intent != null) {
            // The parcelable is read before bindViews because bindViews does nothing when it is
            // null.
            tradeRecord = intent.getParcelableExtra("order_detail");
        }
        //ini layout and fill data
        bindViews();
        if(tradeRecord != null){
            fillOrderData();
        }

    }
}
