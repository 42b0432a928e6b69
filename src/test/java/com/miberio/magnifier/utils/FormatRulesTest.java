package com.miberio.magnifier.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.talrivex.magnifier.model.gson.ProductQuotationList;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.Fund;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The formats the callers of FinancialUtil and DateUtil rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void moneyPriceScoreAndPercentFormats() {
        // Prices: plain, two places, or the product's tick scale; half up.
        assertEquals("3245.10", FinancialUtil.formatPrice(3245.1));
        Product product = new Gson().fromJson("{\"priceIncrement\":\"0.005\"}", Product.class);
        assertEquals("2.346", FinancialUtil.formatPrice(2.3455, product));
        assertEquals("-0.13", FinancialUtil.formatPrice("-0.125"));
        // Amounts: grouped, two places or the given scale; empty input gives "".
        assertEquals("12,345.68", FinancialUtil.formatAmount(12345.675));
        assertEquals("-1,234.50", FinancialUtil.formatAmount(new BigDecimal("-1234.5")));
        assertEquals("1,234.568", FinancialUtil.formatAmount(1234.5678, 3));
        assertEquals("", FinancialUtil.formatAmount(""));
        Fund fund = new Gson().fromJson("{\"ASSETTOTALVALUE\":\"1234567.891\"}", Fund.class);
        assertEquals("1,234,567.89", fund.getAssetTotalValue());
        // Scores: grouped, trailing zeros dropped.
        assertEquals("1,000", FinancialUtil.formatScore("1000.00"));
        assertEquals("12.5", FinancialUtil.formatScore(12.5));
        // Percent: a ratio, times 100; callers read the sign from the text.
        ProductQuotationList.DataBean quote = new ProductQuotationList.DataBean();
        quote.setLastPrice("98.765");
        quote.setPreClosePrice("100");
        assertEquals("-1.24%", FinancialUtil.formatPercent(quote.getPriceChangePercent()));
        assertFalse(FinancialUtil.formatPercent(0d).startsWith("-"));
        // Volumes in 万/亿; fee is 8/10000 of price x lots.
        assertEquals("1.23亿", FinancialUtil.formatVolume(123456789L).toString());
        assertEquals("2.50万", FinancialUtil.formatVolume(25000).toString());
        assertEquals("500", FinancialUtil.formatVolume(500d).toString());
        assertEquals(0, new BigDecimal("5.6").compareTo(FinancialUtil.calculateFee(3500d, 2)));
    }

    @Test
    public void datePatterns() {
        assertEquals("09:30:05", DateUtil.convertFormat("2017-03-08 09:30:05", "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
        assertEquals("2017年03月08日", DateUtil.convertFormat("20170308", "yyyyMMdd", "yyyy年MM月dd日"));
        assertEquals("bad", DateUtil.convertFormat("bad", "yyyyMMdd", "yyyy年MM月dd日"));
        // Date and time two spaces apart: PromoteSubUsersAdapter splits on them.
        String[] parts = DateUtil.formatDateTime("2017-03-08 09:30:05").split("  ");
        assertEquals("2017-03-08", parts[0]);
        assertEquals("09:30", parts[1]);
        assertTrue(DateUtil.getCurrentDateTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // T+1: a date of today is "valid" (cannot sell yet), yesterday is not.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 30);
        String today = day.format(calendar.getTime());
        assertTrue(DateUtil.isValidDate(today));
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        String twoDaysAgo = day.format(calendar.getTime());
        assertFalse(DateUtil.isValidDate(twoDaysAgo));
        assertFalse(DateUtil.isSameDay(calendar.getTimeInMillis(), System.currentTimeMillis()));

        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.CHINA);
        assertEquals("10:30", DateUtil.formatRelative(today, hm, "天 "));
        assertEquals("2天 10:30", DateUtil.formatRelative(twoDaysAgo, hm, "天 "));
    }
}
