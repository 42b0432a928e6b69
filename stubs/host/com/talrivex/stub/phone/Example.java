/*
 * Stand-in host for the phone driver's `example DIR` command; not part of the app and not a test.
 * Nothing in the app shows these views, so this builds each in a plain host activity as its code
 * expects, feeds it the data its own setters take, and saves one PNG per view into DIR: the ad
 * banner with its dot indicator, the line chart, the three quote keyboards, the loading widget, the
 * pull-to-refresh list (through the smallest concrete subclass) and the load-more list, and the two
 * picture transformations applied to a bitmap (the picture beside its transformed copy).
 */
package com.talrivex.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miberio.magnifier.view.AdsBanner;
import com.miberio.magnifier.view.BrokenLineTime;
import com.miberio.magnifier.view.FlowIndicator;
import com.squareup.picasso.Transformation;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.transformation.CropTransformation;
import com.talrivex.magnifier.transformation.GrayscaleTransformation;
import com.wellebex.quote.widget.QwLoadingRequestListViewWidget;
import com.wellebex.quote.widget.QwLoadingWidget;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;
import com.wellebex.quote.widget.keyboard.QwAlphabetKeyboardView;
import com.wellebex.quote.widget.keyboard.QwKeyboardView;
import com.wellebex.quote.widget.keyboard.QwNumberKeyBoardView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

final class Example {

    private static final String[] STOCKS = {"600000 浦发银行", "600519 贵州茅台", "000001 平安银行",
            "000858 五粮液", "601318 中国平安"};

    private final File dir;
    private final PrintStream out;
    private Activity host;
    private LinearLayout content;

    Example(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
    }

    void run() throws IOException {
        dir.mkdirs();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        host = controller.get();
        host.setTheme(host.getApplicationInfo().theme);
        try {
            adsBanner();
            brokenLine();
            keyboards();
            loading();
            refreshList();
            loadingList();
            transformation("grayscale_transformation", new GrayscaleTransformation());
            transformation("crop_transformation", new CropTransformation(24, 8));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private void adsBanner() throws IOException {
        AdsBanner banner = new AdsBanner(host);
        // AdsBanner has no adapter setter: its caller fills the gallery and the indicator by id.
        Gallery gallery = (Gallery) banner.findViewById(R.id.gallery_ads);
        final int[] colors = {0xFF3F51B5, 0xFFE84C3D, 0xFF2E7D32};
        gallery.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView page = new TextView(host);
                page.setLayoutParams(new Gallery.LayoutParams(600, ViewGroup.LayoutParams.MATCH_PARENT));
                page.setGravity(android.view.Gravity.CENTER);
                page.setTextSize(24);
                page.setTextColor(Color.WHITE);
                page.setBackgroundColor(colors[position]);
                page.setText("广告 " + (position + 1));
                return page;
            }
        });
        ((FlowIndicator) banner.findViewById(R.id.flow_indicator)).setCount(colors.length);
        show(banner, ViewGroup.LayoutParams.WRAP_CONTENT);
        banner.scrollToNext();
        save("ads_banner", banner);
    }

    private void brokenLine() throws IOException {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < 600; i++) {
            values.add(25f + 3f * (float) Math.sin(i / 40.0) + (i % 7) * 0.2f);
        }
        BrokenLineTime chart = new BrokenLineTime(host, values, 30F, 20F);
        show(chart, 400);
        save("broken_line_time", chart);
    }

    private void keyboards() throws IOException {
        EditText code = new EditText(host);
        code.setHint("输入股票代码");
        QwKeyboardView keyboard = new QwKeyboardView(host);
        keyboard.setTargetTextView(code);
        clear();
        content.addView(code);
        content.addView(keyboard);
        settle();
        for (String key : new String[]{"6", "00", "5", "1", "9"}) {
            press(keyboard, key);
        }
        save("keyboard_view", content);

        show(new QwNumberKeyBoardView(host), ViewGroup.LayoutParams.WRAP_CONTENT);
        save("number_keyboard_view", content);
        show(new QwAlphabetKeyboardView(host), ViewGroup.LayoutParams.WRAP_CONTENT);
        save("alphabet_keyboard_view", content);
    }

    private void loading() throws IOException {
        QwLoadingWidget loading = new QwLoadingWidget(host);
        loading.showClew("正在获取行情，请稍候", Color.DKGRAY);
        loading.showRefreshLayout();
        show(loading, ViewGroup.LayoutParams.WRAP_CONTENT);
        save("loading_widget", loading);
    }

    /** The smallest concrete pull-to-refresh list: a ListView that may be pulled from its top. */
    static final class StockRefreshList extends QwRefreshListBodyWidget<ListView> {
        StockRefreshList(Context context) {
            super(context);
        }

        @Override
        protected boolean isReadyForPullStart() {
            return getRefreshableView().getFirstVisiblePosition() == 0;
        }

        @Override
        protected boolean isReadyForPullEnd() {
            return false;
        }

        @Override
        protected ListView createRefreshableView(Context context, AttributeSet attrs) {
            return new ListView(context, attrs);
        }

        /** Where a finger has pulled the list down by the header's height. */
        void pulledOpen() {
            setHeaderScroll(-getHeaderHeight());
        }
    }

    private void refreshList() throws IOException {
        StockRefreshList list = new StockRefreshList(host);
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, STOCKS));
        list.setRefreshing(false);
        show(list, 600);
        list.pulledOpen();
        save("refresh_list_body_widget", list);
    }

    private void loadingList() throws IOException {
        QwLoadingRequestListViewWidget list = new QwLoadingRequestListViewWidget(host);
        list.setLoadingMoreOnClickListener(() -> { });
        list.setOnItemClickListener(tag -> { });
        list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, STOCKS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setTag(getItem(position));  // the widget hands the row's tag to its listener
                return row;
            }
        });
        list.showListWithLoadMore();
        show(list, 700);
        save("loading_request_list_view_widget", list);
    }

    private void transformation(String name, Transformation transformation) throws IOException {
        Bitmap result = transformation.transform(picture());
        Bitmap both = Bitmap.createBitmap(result.getWidth() * 2 + 16, result.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(both);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(picture(), 0, 0, null);
        canvas.drawBitmap(result, result.getWidth() + 16, 0, null);
        write(name, both);
    }

    /** A picture to transform: four coloured quarters and a caption. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] colors = {0xFFE84C3D, 0xFF2E7D32, 0xFF3F51B5, 0xFFFFC107};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * 160, i / 2 * 100, i % 2 * 160 + 160, i / 2 * 100 + 100, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        canvas.drawText("积分 500", 80, 115, paint);
        return bitmap;
    }

    // ---- the host's screen ----

    private void clear() {
        content = new LinearLayout(host);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout root = new LinearLayout(host);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setContentView(root);
    }

    /** Puts the view alone on the host's screen, full width and this high, and lays it out. */
    private void show(View view, int height) {
        clear();
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        LinearLayout box = new LinearLayout(host);
        box.addView(view);
        content.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        settle();
    }

    private void press(View keyboard, String label) {
        List<View> keys = new ArrayList<>();
        keyboard.findViewsWithText((ArrayList<View>) keys, label, View.FIND_VIEWS_WITH_TEXT);
        for (View key : keys) {
            if (key instanceof Button && label.equals(((Button) key).getText().toString())) {
                // A key is pressed by performClick on the first Button whose whole text equals the
                // label, and no touch event reaches the keyboard. A key that reacts only to touch,
                // or that is not a Button, is never pressed.
                key.performClick();
                break;
            }
        }
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view as its parent shows it (scroll included) and saves it. */
    private void save(String name, View view) throws IOException {
        settle();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            out.println(name + ": the view has no size (" + view.getWidth() + "x" + view.getHeight() + ")");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(-view.getLeft(), -view.getTop());
        ((View) view.getParent()).draw(canvas);
        write(name, bitmap);
    }

    private void write(String name, Bitmap bitmap) throws IOException {
        File file = new File(dir, name + ".png");
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        int drawn = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    drawn++;
                }
            }
        }
        out.println("saved " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ", " + drawn + " pixels not blank)");
    }
}
