/*
 * Custom view that draws the K-line chart from a KlineViewModel. Every coordinate comes from the
 * view model, in a space shifted by the padding. Setting a model or calling reset schedules a
 * redraw, and nothing is drawn until a model is set.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wellebex.quote.model.KlineData;
import com.wellebex.quote.viewmodel.KlineViewModel;

import java.util.List;

/**
 * K线图：按视图模型画出最近的K线，收盘不低于开盘为红(阳线)，否则为绿(阴线)，影线为最高到最低。
 */
public class QiiKlineLandscapeWidget extends View {
	private static final int RISE_COLOR = Color.rgb(0xE8, 0x3A, 0x3A);
	private static final int FALL_COLOR = Color.rgb(0x2E, 0xA0, 0x4B);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private KlineViewModel viewModel;

	public QiiKlineLandscapeWidget(Context context) {
		this(context, null);
	}

	public QiiKlineLandscapeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(1f);
	}

	public void setViewModel(KlineViewModel viewModel) {
		this.viewModel = viewModel;
		invalidate();
	}

	/** 显示时从最新的K线重画。 */
	public void reset() {
		if (viewModel != null) {
			viewModel.setVisibleCount(KlineViewModel.DEFAULT_VISIBLE_COUNT);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewModel == null) {
			return;
		}
		List<KlineData> items = viewModel.getVisibleItems();
		double[] range = viewModel.getPriceRange();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Each candle body spans 70% of its slot, half on each side, and is never narrower than
		// 1px on each side: width 600 over 60 candles gives a half width of 3.5.
		float bodyHalf = Math.max(1f, width / viewModel.getVisibleCount() * 0.35f);
		canvas.save();
		// Shifts the origin to the padding edge so view-model coordinates start at 0; restore
		// undoes the shift.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		for (int i = 0; i < items.size(); i++) {
			KlineData item = items.get(i);
			float x = viewModel.indexToX(i, width);
			// A candle that closes where it opened counts as rising.
			paint.setColor(item.close >= item.open ? RISE_COLOR : FALL_COLOR);
			canvas.drawLine(x, viewModel.priceToY(item.high, range, height), x,
					viewModel.priceToY(item.low, range, height), paint);
			// The higher of open and close maps to the smaller y, which is the top of the body.
			float top = viewModel.priceToY(Math.max(item.open, item.close), range, height);
			float bottom = viewModel.priceToY(Math.min(item.open, item.close), range, height);
			// The body is at least 1px tall, so a candle with equal open and close still shows.
			canvas.drawRect(x - bodyHalf, top, x + bodyHalf, Math.max(bottom, top + 1), paint);
		}
		canvas.restore();
	}
}
