package com.miberio.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrivex.magnifier.R;

/**
 * Row of dots, one per page, with currentIndex drawn in selectedColor.
 */
public class FlowIndicator  extends View{

	private int count = 0;
	private int currentIndex = 0;
	private float radius;
	private float spacing;
	private int selectedColor;
	private int normalColor;
	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicator);
		count=ta.getInteger(R.styleable.FlowIndicator_indicator_count, 0);
		spacing=ta.getDimension(R.styleable.FlowIndicator_indicator_gap, 9);
		radius=ta.getDimension(R.styleable.FlowIndicator_indicator_radius, 9);
		// These defaults have no alpha byte, so they are fully transparent unless the attributes
		// are set.
		normalColor=ta.getColor(R.styleable.FlowIndicator_indicator_point_unselected_color, 0x000000);
		selectedColor=ta.getColor(R.styleable.FlowIndicator_indicator_point_selected_color, 0xFFFF07);
		ta.recycle();
	}

	private int measureWidth(int measureSpec) {
		// Padding plus count diameters plus (count - 1) radius-wide gaps, plus count * 20. The
		// spec is applied to that sum, so an EXACTLY or AT_MOST size bounds it. With count 3,
		// radius 9 and no padding: 54 + 18 + 1 = 73, then +60 gives 133 when unspecified.
		int preferred = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius)
				+ ((count - 1) * radius) + 1.0f) + count * 20;
		return getMeasurement(measureSpec, preferred);
	}

	private int measureHeight(int measureSpec) {
		int preferred = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1.0f);
		return getMeasurement(measureSpec, preferred);
	}

	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			// This means the width of this view has been given.
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what
			// we were told to be.
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}

		return measurement;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Dots are centered horizontally. With count 3, radius 9 and spacing 9, content is 72, so
		// a width of 133 gives offsetX 30.5.
		float content_width = radius * 2 * count + spacing * (count - 1);
		float offsetX = (getWidth() - content_width) / 2;

		for (int i = 0; i < count; i++) {
			if (i == currentIndex){
				paint.setColor(selectedColor);
			}else{
				paint.setColor(normalColor);
			}
			canvas.drawCircle(getPaddingLeft() + offsetX + radius + i * (spacing + radius + radius),
					getHeight() / 2, radius, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * Only redraws; the width, which depends on count, is not measured again until something else
	 * requests layout.
	 */
	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setSelection(int index) {
		// No range check; an index outside 0..count - 1 leaves every dot in normalColor.
		this.currentIndex = index;
		invalidate();
	}

}
