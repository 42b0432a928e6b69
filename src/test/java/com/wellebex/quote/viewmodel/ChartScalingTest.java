/*
 * Checks, with fixed numbers, how the trend and candlestick view models turn trading times into
 * horizontal indexes and prices into vertical pixel positions, including the floor on the trend's
 * price span.
 */
package com.wellebex.quote.viewmodel;

import static org.junit.Assert.assertEquals;

import com.wellebex.quote.model.KlineData;
import com.wellebex.quote.model.StockTrendData;

import java.util.ArrayList;

import org.junit.Test;

/** How the chart view models place prices and times on the widgets. */
public class ChartScalingTest {

    @Test
    public void trendSpansTheTradingDayAndCentresThePreviousClose() {
        // Times are written as HHMM and counted in trading minutes from the open: 930 gives 0,
        // 1130 gives 120, and 1301 resumes at 121.
        assertEquals(0, TrendViewModel.minuteIndex(930));
        assertEquals(120, TrendViewModel.minuteIndex(1130));
        assertEquals(120, TrendViewModel.minuteIndex(1300)); // the lunch break takes no width
        assertEquals(121, TrendViewModel.minuteIndex(1301));
        assertEquals(240, TrendViewModel.minuteIndex(1500));

        TrendViewModel trend = new TrendViewModel(null);
        StockTrendData data = new StockTrendData(null, 10.0);
        data.addPoint(new StockTrendData.Point(930, 10.05, 10.05, 100));
        trend.setData(data);
        // The only point is 0.05 from the close of 10.0, under the 1% floor, so the deviation is
        // 0.1.
        double deviation = trend.getMaxDeviation();
        assertEquals(0.1, deviation, 1e-9); // at least 1% of the previous close
        // Over a 100-pixel height the close sits at mid-height, and the close plus or minus the
        // deviation sits at the top and bottom.
        assertEquals(50f, trend.priceToY(10.0, deviation, 100f), 1e-4f);
        assertEquals(0f, trend.priceToY(10.1, deviation, 100f), 1e-4f);
        assertEquals(100f, trend.priceToY(9.9, deviation, 100f), 1e-4f);

        // Added after setData, this point's 9.5 lies 0.5 below the close, and the deviation is
        // expected to follow it.
        data.addPoint(new StockTrendData.Point(931, 9.5, 9.8, 100));
        assertEquals(0.5, trend.getMaxDeviation(), 1e-9);
    }

    @Test
    public void klineShowsTheLatestCandlesScaledToTheirOwnRange() {
        KlineViewModel kline = new KlineViewModel(null);
        ArrayList<Object> days = new ArrayList<>();
        for (int i = 0; i < 80; i++) {
            days.add(new KlineData(20240101 + i, 10 + i, 11 + i, 9 + i, 10.5 + i, 1000));
        }
        kline.setData(days);

        assertEquals(60, kline.getVisibleItems().size());
        assertEquals(20240121, kline.getVisibleItems().get(0).date);
        double[] range = kline.getPriceRange();
        // Window index 20 holds the lowest low, 9 + 20, and index 79 the highest high, 11 + 79.
        assertEquals(29.0, range[0], 1e-9); // lowest low of the visible 60, not of all 80
        assertEquals(90.0, range[1], 1e-9);
        assertEquals(0f, kline.priceToY(90.0, range, 200f), 1e-4f);
        assertEquals(200f, kline.priceToY(29.0, range, 200f), 1e-4f);
        assertEquals(100f, kline.priceToY(5.0, new double[]{5.0, 5.0}, 200f), 1e-4f);
    }
}
