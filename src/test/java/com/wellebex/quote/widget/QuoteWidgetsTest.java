/*
 * Drives the stock-code keyboard and the load-more list inside a Robolectric activity, finding
 * keys by their visible labels and checking the field's text, which keyboard shows, how the list
 * is nested and sized, and which row tag reaches the item listener.
 */
package com.wellebex.quote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.quote.widget.keyboard.QwKeyboardView;
import com.wellebex.quotewidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The quote widgets' stock-code keyboard and load-more list. */
@RunWith(RobolectricTestRunner.class)
public class QuoteWidgetsTest {

    /**
     * A field initialiser, so each test gets a freshly set-up activity, since JUnit makes a new
     * instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void keyboardTypesIntoItsFieldAndSwitchesToLetters() {
        QwKeyboardView keyboard = new QwKeyboardView(activity);
        activity.setContentView(keyboard);
        EditText code = new EditText(activity);
        keyboard.setTargetTextView(code);
        // Keys 6, 00 and 1 type "6001"; delete then drops the last character, leaving "600".
        key(keyboard, "6").performClick();
        key(keyboard, "00").performClick();
        key(keyboard, "1").performClick();
        keyboard.findViewById(R.id.keyboard_num_delete_button).performClick();
        assertEquals("600", code.getText().toString());

        // "abc" inflates the letter keyboard from its stub and hides the numbers; its keys get the listener too.
        keyboard.findViewById(R.id.keyboard_num_abc).performClick();
        assertEquals(View.GONE, keyboard.findViewById(R.id.number_keyboard).getVisibility());
        assertNotNull(keyboard.findViewById(R.id.keyboard_alphabet));
        key(keyboard, "A").performClick();
        assertEquals("600A", code.getText().toString());
        keyboard.findViewById(R.id.keyboard_eng_clear_button).performClick();
        assertEquals("", code.getText().toString());
        keyboard.findViewById(R.id.keyboard_eng_hide_button).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void loadMoreListHoldsAllItsRowsInItsScrollView() {
        QwLoadingRequestListViewWidget widget = new QwLoadingRequestListViewWidget(activity);
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must record the tag.
        final Object[] clicked = new Object[1];
        widget.setOnItemClickListener(tag -> clicked[0] = tag);
        String[] rows = {"600000 浦发银行", "600519 贵州茅台", "000001 平安银行"};
        widget.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setTag(getItem(position));
                return row;
            }
        });
        widget.showListWithLoadMore();
        ListView list = (ListView) widget.findViewById(R.id.RefreshListView);
        // The list is sized to its rows (it sits in the ScrollView), so none of them is cut off.
        assertTrue(list.getLayoutParams().height > 0);
        assertTrue(isInside(list, widget.findViewById(R.id.RefreshScrollView)));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.LoadingMoreOnClickTV).getVisibility());
        // Clicks position 1 with a row built for that position, so the expected tag is the second
        // string in rows.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("600519 贵州茅台", clicked[0]);
    }

    /**
     * Climbs parents while each is a View; the climb stops at the first non-View parent or null,
     * so true means ancestor encloses view.
     */
    private static boolean isInside(View view, View ancestor) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * findViewsWithText matches any text containing the label, ignoring case, and hidden number
     * keys stay listed; the exact-text and isShown checks keep only the visible key, and a missing
     * key fails the test.
     */
    private static Button key(View keyboard, String label) {
        ArrayList<View> found = new ArrayList<>();
        keyboard.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && view.isShown() && label.equals(((Button) view).getText().toString())) {
                return (Button) view;
            }
        }
        throw new AssertionError("no key " + label);
    }
}
