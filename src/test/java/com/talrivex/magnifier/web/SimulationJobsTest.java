/*
 * Robolectric tests that drive the simulation lobby and the holiday game screen against a test
 * backend with one logged-in user. That user is granted 5000 score before each test. Each test
 * builds an activity and waits with settle until backend replies have filled its views. It then
 * clicks through and checks which activity is started next, or which URL a web page loads. The
 * WebTestSupport is created anew in start and stopped in stop, so each test gets its own backend,
 * session and score grant.
 */
package com.talrivex.magnifier.web;

import static com.talrivex.magnifier.web.WebTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.simulation.HolidayGameActivity;
import com.talrivex.magnifier.activity.simulation.SimulationPracticeActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.stub.backend.Market;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimulationJobsTest {

    /**
     * Both tests expect this class name as the component of the intent that a product click
     * starts; it is compared as a string and the class is never referenced directly.
     */
    private static final String TRADE_SCREEN = "com.talrivex.magnifier.activity.futures.GoldHoldingActivity";

    /**
     * Replaced in start and stopped in stop, so nothing set up through it carries from one test to
     * the next.
     */
    private WebTestSupport web;

    @Before
    public void start() {
        web = new WebTestSupport();
        // The 5000 granted here is what the lobby's score text ("5000") and the game's profit text
        // ("5,000") are waited on, so changing the amount breaks both tests.
        web.state.changeScore(web.user, 5000, "模拟练习赠送积分");
    }

    @After
    public void stop() {
        // Dismisses the progress dialog, clears the app session and stops the backend. Without it
        // the next test would start with this test's login and dialog still in place.
        web.stop();
    }

    /** The simulation lobby shows the score and the score products; a product opens the trade screen; score detail and store open. */
    @Test
    public void lobbyShowsScoreAndOpensScoreProduct() {
        // setup() runs create, start and resume, so the lobby has already asked for its data; its
        // views fill only once replies are handled on the main looper.
        final SimulationPracticeActivity lobby = Robolectric.buildActivity(SimulationPracticeActivity.class).setup().get();
        final TextView score = (TextView) lobby.findViewById(R.id.tv_available_score);
        final ListView list = (ListView) lobby.findViewById(android.R.id.list);
        // Both conditions are needed: the score text, and more than one row, because row index 1
        // is used next and would not exist with a single row.
        settle(() -> score.getText().toString().startsWith("5000") && list.getAdapter().getCount() > 1);

        // The row is built through the adapter rather than taken from the list's children, and its
        // first child is the view that gets the click.
        View row = list.getAdapter().getView(1, null, list);
        ((ViewGroup) row).getChildAt(0).performClick();
        // The click may start the trade screen only after a reply, so peek waits without consuming
        // the intent that the next line takes.
        settle(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        assertEquals(TRADE_SCREEN, shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());

        // The score detail intent is read at once with no settle, so this click must start it
        // synchronously.
        lobby.findViewById(R.id.ll_score_list).performClick();
        Intent detail = shadowOf(lobby).getNextStartedActivity();
        final ScoreDetailActivity flows = Robolectric.buildActivity(ScoreDetailActivity.class, detail).setup().get();
        // The pull-to-refresh widget wraps the real ListView, so the adapter and the header count
        // are read from the inner view.
        final ListView flowList = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                flows.findViewById(R.id.pull_re_view_score)).getRefreshableView();
        // getCount includes header rows, so the item just past the headers is also checked to be
        // sure at least one score entry is loaded.
        settle(() -> flowList.getAdapter().getCount() > 0
                && flowList.getAdapter().getItem(flowList.getHeaderViewsCount()) != null);

        lobby.findViewById(R.id.ll_score_shop).performClick();
        // Built from the intent the store click started; by the end of setup its WebView has been
        // asked to load the store URL.
        WebActivity store = Robolectric.buildActivity(WebActivity.class, shadowOf(lobby).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) store.findViewById(R.id.web)).getLastLoadedUrl();
        // The URL must start with the store path and carry the session token in its query; the
        // message argument prints the actual URL when either check fails.
        assertTrue(url, url.startsWith(ApiConfig.buildUrl("/activity/integralStore/index.html?")));
        assertTrue(url, url.contains("token=" + web.token));
    }

    /** The holiday game: on a holiday the rule dialog shows once, the contract card shows its live price and opens the trade screen. */
    @Test
    public void holidayGameShowsContractAndOpensTrading() {
        // Today must be a holiday before the game activity is built, since the rule dialog checked
        // below depends on it.
        web.state.addHoliday(LocalDate.now().toString());
        // Gives the user one position in each contract of each group that groups(false) returns,
        // so the game screen has holdings to show.
        for (List<Market.Contract> group : web.state.market.groups(false).values()) {
            for (Market.Contract contract : group) {
                web.state.market.changePositions(web.user, contract.instrumentId(), false, 1);  // a score order in each
            }
        }
        final HolidayGameActivity game = Robolectric.buildActivity(HolidayGameActivity.class).setup().get();
        final ImageView holdingScore = (ImageView) game.findViewById(R.id.iv_holding_score);
        final TextView name = (TextView) game.findViewById(R.id.tv_product_name);
        final TextView price = (TextView) game.findViewById(R.id.tv_last_price);
        // All four must hold together: name and price text from the quote, profit text formatted
        // with a grouping comma from the granted 5000, and the holding mark made visible.
        settle(() -> name.getText().length() > 0 && price.getText().length() > 0
                && ((TextView) game.findViewById(R.id.tv_current_profit)).getText().toString().startsWith("5,000")
                && holdingScore.getVisibility() == View.VISIBLE);
        // the code loads the mark's image only as it turns it from gone to visible; Picasso hands it on
        // after a batching delay, so the clock moves while the test waits
        assertTrue(BackendTestSupport.runUntil(15000, 50, () -> holdingScore.getDrawable() != null));
        // Scans every dialog shown during the test. Only the rule dialog has the confirm button,
        // and the assertEquals(null, rule) inside the loop fails if a second such dialog appeared;
        // this is how "shows once" is checked.
        Dialog rule = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.confirm_dialog_button) != null) {
                assertEquals(null, rule);
                rule = dialog;
            }
        }
        // If no dialog with the confirm button was shown, rule is still null here and the test
        // fails on this call.
        assertTrue(rule.isShowing());
        rule.findViewById(R.id.confirm_dialog_button).performClick();
        assertTrue(!rule.isShowing());

        // The product card must open the same trade screen as the lobby's product row.
        game.findViewById(R.id.layout_product).performClick();
        settle(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(TRADE_SCREEN, shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
