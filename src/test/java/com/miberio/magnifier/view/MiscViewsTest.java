/*
 * Renders custom views and two bitmap transformations under Robolectric's native graphics mode, so
 * drawing produces real pixels that assertions can read. The draw helper measures a view at a
 * given size, lays it out and paints it into a fresh ARGB bitmap. The chart and banner tests go
 * through that helper before they check pixels or the selected item.
 */
package com.miberio.magnifier.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.transformation.CropTransformation;
import com.talrivex.magnifier.transformation.GrayscaleTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The line chart, the ad banner and the picture transformations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscViewsTest {

    /**
     * Built fresh for each test, since JUnit makes a new instance per test method; it serves as
     * the Context the views need.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void lineChartDropsOuterZerosAndDrawsItsPoints() {
        List<Float> values = new ArrayList<>(Arrays.asList(0f, 0f, 22f, 0f, 28f, 25f, 0f));
        BrokenLineTime chart = new BrokenLineTime(activity, values, 30F, 20F);
        // trimZeros removes the zeros before the first and after the last non-zero value but keeps
        // inner ones: [0,0,22,0,28,25,0] becomes [22,0,28,25].
        assertEquals(Arrays.asList(22f, 0f, 28f, 25f), chart.trimZeros(values));
        // One pixel a point; the point's dot is a bitmap drawn on the line.
        assertEquals(4, chart.getLayoutParams().width);
        Bitmap bitmap = draw(chart, 4, 200);
        // The trimmed list has four points, so x = 3 is the last one, 25; in the range 20..30 that
        // is half of the 200-pixel height, 100 pixels above the row 2 pixels from the bottom, and
        // any non-zero pixel there means the dot was drawn.
        assertNotEquals(0, bitmap.getPixel(3, 200 - 2 - 5 * 20));  // 25 is 5 tenths above 20
        // The caller's range places the points: 120 is halfway up 110..130.
        BrokenLineTime ranged = new BrokenLineTime(activity, new ArrayList<>(Arrays.asList(112f, 128f, 120f)), 130F, 110F);
        // x = 2 is the third point, 120, which sits 10 of the 20 units above 110, the same 100
        // pixels up as before.
        assertNotEquals(0, draw(ranged, 3, 200).getPixel(2, 200 - 2 - 10 * 10));
    }

    @Test
    public void bannerAdvancesItsGalleryAndDotsAndWraps() {
        AdsBanner banner = new AdsBanner(activity);
        Gallery gallery = (Gallery) banner.findViewById(R.id.gallery_ads);
        gallery.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"1", "2", "3"}));
        ((FlowIndicator) banner.findViewById(R.id.flow_indicator)).setCount(3);
        // WRAP_CONTENT is negative, so draw measures the height as UNSPECIFIED and the banner
        // takes its own height.
        draw(banner, 720, ViewGroup.LayoutParams.WRAP_CONTENT);
        banner.scrollToNext();
        banner.scrollToNext();
        // Two steps from the first item reach position 2, the last of three; the third step wraps
        // back to 0.
        assertEquals(2, gallery.getSelectedItemPosition());
        banner.scrollToNext();
        assertEquals(0, gallery.getSelectedItemPosition());
    }

    @Test
    public void transformationsGreyAndRoundThePicture() {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        int grey = new GrayscaleTransformation().transform(red).getPixel(20, 20);
        // A grey pixel has equal red, green and blue, whatever its brightness.
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));

        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // With arguments 10 and 2 the result must be transparent at x = 1 and at the corner point
        // (3, 3) while the centre keeps the source red.
        Bitmap rounded = new CropTransformation(10, 2).transform(source);
        assertEquals(Color.TRANSPARENT, rounded.getPixel(1, 20));  // the margin
        assertEquals(Color.TRANSPARENT, rounded.getPixel(3, 3));   // a rounded corner
        assertEquals(Color.RED, rounded.getPixel(20, 20));
    }

    private static Bitmap draw(View view, int width, int height) {
        // Width is always exact; a positive height is exact and anything else, such as
        // WRAP_CONTENT, lets the view pick its height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height > 0
                ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws for a zero width or height, so a view that measures to nothing fails
        // here.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
