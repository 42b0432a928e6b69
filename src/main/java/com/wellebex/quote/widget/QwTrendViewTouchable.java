/*
 * Custom view that draws a stock's intraday chart from a TrendViewModel: a midline at the previous
 * close, the price line and the average-price line. While a finger is down it remembers the touch
 * x and draws a crosshair on the point closest to it. Each touch change calls invalidate, and the
 * next onDraw pass finds the nearest point while it builds the paths.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.viewmodel.TrendViewModel;

import java.util.List;

/**
 * 分时图：昨收线、价格线(蓝)与均价线(黄)；按住时在最近的分钟点上画十字线。
 */
public class QwTrendViewTouchable extends View {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();
	private TrendViewModel viewModel;
	/**
	 * −1 means no touch; any other value is measured from the left edge of the content area.
	 */
	private float touchX = -1;

	public QwTrendViewTouchable(Context context) {
		this(context, null);
	}

	public QwTrendViewTouchable(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2f);
		gridPaint.setColor(Color.GRAY);
		gridPaint.setStrokeWidth(1f);
	}

	public void setTrendViewModel(TrendViewModel viewModel) {
		this.viewModel = viewModel;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Subtracting the left padding matches the translate in onDraw; returning true for
			// DOWN keeps the later MOVE and UP events coming to this view.
			touchX = event.getX() - getPaddingLeft();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchX = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewModel == null) {
			return;
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// priceToY puts the previous close at half the height, so this midline marks it.
		canvas.drawLine(0, height / 2, width, height / 2, gridPaint);
		List<StockTrendData.Point> points = viewModel.getPoints();
		// Worked out once per frame and shared by both lines and the crosshair, so they all use
		// one scale.
		double deviation = viewModel.getMaxDeviation();
		Path price = new Path();
		Path average = new Path();
		StockTrendData.Point touched = null;
		float touchedX = 0;
		for (int i = 0; i < points.size(); i++) {
			StockTrendData.Point point = points.get(i);
			float x = viewModel.timeToX(point.time, width);
			float y = viewModel.priceToY(point.price, deviation, height);
			float avgY = viewModel.priceToY(point.avgPrice, deviation, height);
			// The first point starts each path, and later points join in list order.
			if (i == 0) {
				price.moveTo(x, y);
				average.moveTo(x, avgY);
			} else {
				price.lineTo(x, y);
				average.lineTo(x, avgY);
			}
			// Keeps the point whose x is closest to the touch; the strict < keeps the earlier
			// point on a tie, and a touch past either end picks the end point.
			if (touchX >= 0 && (touched == null || Math.abs(x - touchX) < Math.abs(touchedX - touchX))) {
				touched = point;
				touchedX = x;
			}
		}
		linePaint.setColor(Color.rgb(0x3A, 0x7B, 0xD5));
		canvas.drawPath(price, linePaint);
		linePaint.setColor(Color.rgb(0xE8, 0xB0, 0x2E));
		canvas.drawPath(average, linePaint);
		if (touched != null) {
			// The horizontal crosshair follows the price, not the average price.
			float y = viewModel.priceToY(touched.price, deviation, height);
			canvas.drawLine(touchedX, 0, touchedX, height, gridPaint);
			canvas.drawLine(0, y, width, y, gridPaint);
		}
		canvas.restore();
	}
}
