/*
 * Draws a data series as a line chart: connected points with a value label at each, a dot bitmap
 * at each point except the first, a fading fill under the line and a row of day labels starting
 * tomorrow. The constructor fixes the colors and the value range. setData then trims zeros at both
 * ends of the series, builds the paints and sets the view width to one step per point. onDraw
 * draws the line and then the dates, and both map point i to x = i * stepX; drawGrid lays out axis
 * labels and column lines on the same step.
 */
package com.miberio.magnifier.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qht.qht.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BrokenLineTime extends View {
    private int               accentColor;
    private int               stockLineColor;
    private List<Float>       dataList; // 存储所有的数据
    private Float             maxValue; // 数据的最大值和最小值
    private Float             minValue;
    /**
     * Fixed at 1 by setData, so every size derived from it is in raw pixels.
     */
    private float             scale;
    private float             bottomPadding; // 底部的间距
    private float             stepX;
    private float             halfStep;
    private Paint             axisPaint;
    private Paint             dashPaint;
    private Paint             baselinePaint;
    private int               gridColor;
    private Paint             linePaint;
    private Path              linePath;
    private Paint             fillPaint;
    private Bitmap            dotBitmap;
    /**
     * Index of the first nonzero value in the list last passed to trimZeros.
     */
    private int               startIndex;
    private float             dotted_text;


    /**
     * The colors are assigned before setData because setData copies them into the new paints.
     */
    public BrokenLineTime(Context context, List<Float> dataList, Float maxValue, Float minValue) {
        super(context);
        accentColor = 0x5FAAAAAA;
        stockLineColor = this.getResources().getColor(R.color.stock_line_color);
        gridColor = 0xFFD56F2B;
        // Both are unboxed in drawBrokenLine, and its height scale divides by maxValue - minValue.
        this.maxValue = maxValue;
        this.minValue = minValue;
        setData(dataList);
    }


    /***
     * 绘制网格线
     *
     * @param canvas 画布
     */
    public void drawGrid(Canvas canvas) { 

        // Cycles 0 to 3 over each column after the first: 0 draws a full-height solid line, 1 and
        // 3 draw dashed lines from 1.5 * scale down, and 2 draws a solid line from that same
        // height. Columns 1 to 5 therefore get solid, dashed, short solid, dashed and solid lines.
        int drawIndex = 0;
        for (int i = 0; i < dataList.size(); i++) {

            if (i == 0) {
                canvas.drawLine(i * stepX, 0, i * stepX, getHeight() - bottomPadding, axisPaint);// 边界线

                // Draws ten labels, 10 to 100, each at (10 - (j + 1)) tenths of the plot height,
                // so 100 sits at the top and 10 sits one tenth above the baseline.
                for (int j = 0; j < 10; j++) {
                    canvas.drawText(String.valueOf((j + 1) * 10),// 纵轴刻度文字
                                    0,
                                    (getHeight() - bottomPadding) / 10 * (10 - (j + 1)),
                                    axisPaint);

                    // Only the 60 label gets a full-width dashed line, placed 4 tenths of the plot
                    // height from the top and drawn in gridColor.
                    if (j == 5) {
                        dashPaint.setColor(gridColor);
                        Path path = new Path();
                        path.moveTo(0, (getHeight() - bottomPadding) / 10 * (10 - (j + 1)));
                        path.lineTo(getWidth(), (getHeight() - bottomPadding) / 10 * (10 - (j + 1)));
                        // Dashes and gaps are each 0.3 * scale long, and the pattern starts 0.1 *
                        // scale in.
                        DashPathEffect effects = new DashPathEffect(new float[]{
                                scale * 0.3f, scale * 0.3f, scale * 0.3f, scale * 0.3f
                        }, scale * 0.1f);
                        dashPaint.setPathEffect(effects);
                        canvas.drawPath(path, dashPaint);
                    }
                }


            } else {
                // Resets the color that the 60 line set above, so the column dashes use
                // accentColor.
                dashPaint.setColor(accentColor);

                if (drawIndex == 0) {
                    canvas.drawLine(i * stepX, 0, i * stepX, getHeight() - bottomPadding, axisPaint);
                }
                if (drawIndex == 2) {
                    canvas.drawLine(i * stepX, 1.5f * scale, i * stepX, getHeight() - bottomPadding,
                                    axisPaint);
                }
                if (drawIndex == 1 || drawIndex == 3) {
                    Path path = new Path();
                    path.moveTo(stepX * i, 1.5f * scale);
                    path.lineTo(stepX * i, getHeight() - bottomPadding);
                    DashPathEffect effects = new DashPathEffect(new float[]{
                            scale * 0.3f, scale * 0.3f, scale * 0.3f, scale * 0.3f
                    }, scale * 0.1f);
                    dashPaint.setPathEffect(effects);
                    canvas.drawPath(path, dashPaint);
                }

                drawIndex++;
                if (drawIndex >= 4) {
                    drawIndex = 0;
                }
            }
        }

        canvas.drawLine(0, getHeight() - bottomPadding, getWidth(),
                getHeight() - bottomPadding, baselinePaint);
    }

    public void setData(List<Float> dataList) {

        // Null or empty input returns without changing any field, so the view keeps its previous
        // data, or none.
        if (dataList == null || dataList.size() == 0) return;

        this.dataList = trimZeros(dataList);

        float density = 1;
        scale = density;
        stepX = 1 * scale;
        halfStep = stepX * 0.5f;

        // This is 1.6 px with scale 1, kept below the baseline where drawDates puts the date
        // labels.
        bottomPadding = 0.2f * 8 * scale; // 底部留白

        // 文字
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(scale * 0.1f);
        axisPaint.setTextSize(1.2f * scale);// 文字的大小
        axisPaint.setColor(accentColor);

        // 折线

        linePaint = new Paint();
        // Not multiplied by scale, unlike the other stroke widths.
        linePaint.setStrokeWidth(3);

        linePaint.setColor(stockLineColor);
        linePaint.setAntiAlias(true);


        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(accentColor);

        // 底部基线
        baselinePaint = new Paint();
        baselinePaint.setStrokeWidth(0.2f * scale);
        baselinePaint.setColor(accentColor);
        baselinePaint.setAntiAlias(true);

        // fill
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(2);
        // 路径
        linePath = new Path();


        // 带边框的点
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stock_time_line);

        // The width is one stepX per point after trimming, so 30 points give a 30 px wide view
        // that fills the parent's height.
        setLayoutParams(new ViewGroup.LayoutParams((int) (this.dataList.size() * stepX), ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Keeps the run from the first to the last nonzero value, interior zeros included: [0, 0, 3,
     * 5, 0, 2, 0] gives start 2, end 5 and the result [3, 5, 0, 2]. When every value is zero, both
     * indexes stay 0 and only the first element is kept.
     */
    public List<Float> trimZeros(List<Float> source) {

        List<Float> result = new ArrayList<Float>();
        int startIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < source.size(); i++) {
            // The Float is unboxed for the comparison with 0, so a null element throws here.
            if (source.get(i) != 0) {
                startIndex = i;
                break;
            }
        }
        for (int i = source.size() - 1; i >= 0; i--) {
            if (source.get(i) != 0) {
                endIndex = i;
                break;
            }
        }
        for (int i = 0; i < source.size(); i++) {
            if ((i >= startIndex) && (i <= endIndex)) {
                result.add(source.get(i));
            }
        }
        // The local startIndex shadows the field, and the field is updated only here.
        this.startIndex = startIndex;
        return result;
    }

    /***
     * 绘制折线
     *
     * @param canvas 画布
     */
    public void drawBrokenLine(Canvas canvas) {
        float height = getHeight() - bottomPadding;
        // The range minValue..maxValue fills the plot height. With height 201.6 the plot is 200,
        // so for 20..30 y_quadrant is 20. Value 25 then sits 5 * 20 = 100 px above the baseline.
        float y_quadrant = height / (maxValue - minValue);// 每单位数值所占的高度

        Log.e("测试看看", getHeight() + "---" + getWidth() + "-------------------");

        // 渐变色
        Shader mShader = new LinearGradient(0, 0, 0, getHeight(), new int[]{
                Color.argb(100, 0x00, 0xFF, 0xFF), Color.argb(45, 0x00, 0xFF, 0xFF),
                Color.argb(10, 0x00, 0xFF, 0xFF),
        }, null, Shader.TileMode.CLAMP);
        // A vertical gradient over the full view height fades from alpha 100 at the top through 45
        // to 10, with evenly spaced stops because the positions are null.
        fillPaint.setShader(mShader);
        // After reset, the path's current point is (0, 0), so the first lineTo below runs from the
        // top-left corner to the first data point, and that corner becomes part of the filled
        // shape.
        linePath.reset();

        // Each pass handles the segment from point i to point i + 1, so a series of one point
        // draws nothing.
        for (int i = 0; i < dataList.size() - 1; i++) { // 点到点之间连接成线

            // 获取当前点X，Y轴的位置
            float startX = i * stepX;
            float startY = getHeight() - bottomPadding - (dataList.get(i) - minValue) * y_quadrant;

            // Labels show the value relative to minValue, not the raw value: with minValue 20, a
            // value of 25 is labelled 5.0.
            float showTextStartY = dataList.get(i) - minValue;

            // 获取下一个点X，Y轴的位置
            float stopX = (i + 1) * stepX;
            float stopY = (getHeight() - bottomPadding)
                    - (dataList.get(i + 1) - minValue) * y_quadrant;

            float showTextStopY = dataList.get(i + 1) - minValue;



            // 显示文字
            axisPaint.setColor(gridColor);

            // 起点的文字只在第一段绘制
            if (i == 0) {
                canvas.drawText(String.valueOf(showTextStartY),
                                startX, startY, axisPaint);
            }

            // Each stop label also serves as the start label of the next segment.
            canvas.drawText(String.valueOf(showTextStopY),
                            stopX, stopY, axisPaint);

            // 当前点到下一个点的连线
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);

            // 填充路径
            linePath.lineTo(startX, startY);// 起点

            // x drawBitmap
            if (i != 0) {  //第一个点不画,否则没画多少数据的时候，第一个点看起来叠在一起
                canvas.drawBitmap(dotBitmap, startX - dotBitmap.getWidth() / 2,
                        startY - dotBitmap.getHeight() / 2, null);
            }

            // //////////////// fill
            if (i == dataList.size() - 2) {
                // On the last segment the fill path is completed: it goes to the last point,
                // straight down to the bottom edge, back to x = 0 and closes, and is then filled
                // with the gradient. The last point's dot is drawn here because the loop never
                // reaches that point as a start.
                linePath.lineTo(stopX, stopY);
                linePath.lineTo(stopX, getHeight());
                linePath.lineTo(0, getHeight());
                linePath.close();
                canvas.drawPath(linePath, fillPaint);

                canvas.drawBitmap(dotBitmap, stopX - dotBitmap.getWidth() / 2,
                        stopY - dotBitmap.getHeight() / 2, null);
            }

        }

        // Restores the axis color that the loop changed to gridColor, so drawDates draws in
        // accentColor.
        axisPaint.setColor(accentColor);
    }

    /**
     * 在点下方绘制日期，从当前日期的下一天开始
     * @param canvas
     */
    public void drawDates(Canvas canvas) {
        Date nowTime = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(nowTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        String[] dates = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            // The calendar is advanced before each format, so dates[i] is today plus i + 1 days.
            calendar.add(Calendar.DATE, 1);
            dates[i] = sdf.format(calendar.getTime());
        }
        for (int i = 0; i < dataList.size(); i++) {
            // 显示文字
            axisPaint.setStrokeWidth(2.8f * scale);
            float stopX = i * stepX;
            float stopY = getHeight();
            canvas.drawText(dates[i],
                            stopX, stopY, axisPaint);
        }
    }

    public float getDotted_text() {
        return dotted_text;
    }

    public void setDotted_text(float dot_text) {
        this.dotted_text = dot_text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // dataList stays null when setData was given no data, so nothing is drawn then.
        if (dataList == null || dataList.size() == 0) return;

        drawBrokenLine(canvas);
        drawDates(canvas);


    }

}
