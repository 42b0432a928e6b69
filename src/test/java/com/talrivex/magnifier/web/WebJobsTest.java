/*
 * Robolectric tests for the app's web pages and its JavaScript bridge, run against a test backend
 * with one logged-in user. A bare Activity serves as the host: static openers are called on it,
 * and open() takes the intent they started, checks its target class and builds that activity.
 * loadedUrl then reads what the page's WebView was last asked to load. Other tests call a
 * WebViewClient or WebChromeClient directly through Robolectric shadows to check URL handling,
 * result codes and the intents these start. WebTestSupport is rebuilt before each test and stopped
 * after it, so session and backend state do not carry over.
 */
package com.talrivex.magnifier.web;

import static com.talrivex.magnifier.web.WebTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.InvestmentSchoolActivity;
import com.talrivex.magnifier.activity.account.CouponListActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.activity.promoter.PromoterApplyReasonActivity;
import com.talrivex.magnifier.activity.promoter.PromoteSharingActivity;
import com.talrivex.magnifier.activity.web.AiKefuWebViewActivity;
import com.talrivex.magnifier.activity.web.WebZoomActivity;
import com.talrivex.magnifier.fragment.HallFragment;
import com.miberio.magnifier.widget.TitleBar;
import io.rong.imkit.RongIM;
import rx.Subscription;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.webviewjs.AppJs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    private WebTestSupport web;
    /**
     * A plain Activity built anew for each test; it is only the context whose started intents the
     * tests read back.
     */
    private Activity host;

    @Before
    public void start() {
        web = new WebTestSupport();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        web.stop();
    }

    /**
     * Consumes the host's next started intent, so each static opener call must be followed by
     * exactly one open(). Asserting the class name first gives a clear failure instead of building
     * the wrong activity from a stray intent.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads from the WebView's shadow, so the result is the last URL the activity passed to the
     * WebView for loading, whatever a page would do afterwards.
     */
    private static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** Web page and its bridge: the task centre gets the token under a readable title bar; AppJs opens the app's screens and dialogs. */
    @Test
    public void taskCentreLoadsWithTokenAndBridgeReachesScreens() {
        WebActivity.openTaskCenter(host);
        WebActivity page = open(WebActivity.class);
        String url = loadedUrl(page, R.id.web);
        // The task centre URL must start with the award page path and carry the session token in
        // its query.
        assertTrue(url, url.startsWith(ApiConfig.buildUrl("/activity/award.html?")));
        assertTrue(url, url.contains("token=" + web.token));
        TitleBar bar = (TitleBar) page.findViewById(R.id.title_bar);  // the white title reads on the bar
        // The title text colour and the bar's background colour must differ. The background is
        // cast to ColorDrawable, so a bar with any other background fails here.
        assertNotEquals(((TextView) bar.findViewById(R.id.widget_title_bar_title)).getCurrentTextColor(),
                ((ColorDrawable) bar.getBackground()).getColor());

        // The bridge is built on the page itself, so the intents and dialogs it starts show up on
        // the page's shadow, not the host's.
        AppJs js = new AppJs(page);
        assertEquals(web.token, js.getToken());
        js.gotoCouponListActivity();
        Intent coupons = shadowOf(page).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), coupons.getComponent().getClassName());
        // Building the coupon list from the bridge's intent checks that the screen starts from it
        // without throwing.
        Robolectric.buildActivity(CouponListActivity.class, coupons).setup();
        js.applyForPartner();
        // The partner application goes through a for-result start, so it is read from the
        // for-result list. Its request code must equal 4352, the value the page checks for when
        // the result comes back.
        ShadowActivity.IntentForResult apply = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PromoterApplyReasonActivity.class.getName(), apply.intent.getComponent().getClassName());
        assertEquals(4352, apply.requestCode);
        // With id "99999" the bridge must show a dialog whose message text is compared exactly.
        js.openTestActivity("99999");
        assertEquals("请更新到最新版！", ((android.widget.TextView) ShadowAlertDialog.getLatestDialog()
                .findViewById(R.id.widget_dialog_message)).getText().toString());
        // Drops earlier intents so the peek below sees only what the withdraw call starts.
        shadowOf(page).clearNextStartedActivities();
        js.openWithDrawActivity();  // the withdraw checks send a user without a real name to give it
        // The withdraw path waits on backend checks, so the started screen appears only after a
        // reply; for a user without a real name it must be the real-name screen.
        settle(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(VerifyRealnameActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // With the session cleared, simulate must show the dialog carrying the not_login_tip text.
        UserSession.getInstance().clearSession();
        js.simulate();
        assertEquals(page.getString(R.string.not_login_tip), ((TextView) ShadowAlertDialog.getLatestDialog()
                .findViewById(R.id.widget_dialog_message)).getText().toString());
    }

    /** A page's link on the app's site loads in place and stays after a pause; one to another site is not loaded there. */
    @Test
    public void pageLinksStayOnTheAppsSiteAndSurviveAPause() {
        WebActivity.openTaskCenter(host);
        // Kept as a controller so that the same activity can be paused and resumed below.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.web);
        String ownLink = ApiConfig.buildUrl("/activity/aboutus.html");
        // Calls the client as if the page had followed a link; a link on the app's own site must
        // be loaded into this WebView.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ownLink);
        // A pause and resume must neither reload nor replace the page, so the own link is still
        // the last loaded URL.
        controller.pause().resume();
        assertEquals(ownLink, loadedUrl(controller.get(), R.id.web));
        // A link to another site must not be loaded, so the last loaded URL stays the own link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/other.html");
        assertEquals(ownLink, loadedUrl(controller.get(), R.id.web));
    }

    /** The protocol page's URL; the pay-success URL ends the page with RESULT_OK. */
    @Test
    public void protocolPageAndPaySuccessUrl() {
        // Request code 7 must come back as the for-result request code, and "stock" must end up as
        // the type query of the page URL.
        WebViewActivity.openProtocol(host, 7, "stock");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        assertEquals(ApiConfig.buildUrl("/activity/tradeAndCost.html?type=stock"), loadedUrl(page, R.id.webView1));

        WebView webView = (WebView) page.findViewById(R.id.webView1);
        // A foreign link must leave the protocol page's URL unchanged.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/other.html");
        assertEquals(ApiConfig.buildUrl("/activity/tradeAndCost.html?type=stock"), loadedUrl(page, R.id.webView1));
        // The pay-success address with a query appended must still finish the page and set
        // RESULT_OK.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ApiConfig.ApiURL.BV_SUCCESS + "?order=1");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /** The promoter's official-site item opens the zoomable page at the promotion address. */
    @Test
    public void officialSiteOpensZoomablePage() {
        PromoteSharingActivity sharing = Robolectric.buildActivity(PromoteSharingActivity.class).setup().get();
        sharing.findViewById(R.id.layout_official_website).performClick();
        Intent intent = shadowOf(sharing).getNextStartedActivity();
        assertEquals(WebZoomActivity.class.getName(), intent.getComponent().getClassName());
        WebZoomActivity page = Robolectric.buildActivity(WebZoomActivity.class, intent).setup().get();
        // The expected address is built from the configured protocol and domain with a promotion
        // host part, and has no path or query.
        assertEquals(ApiConfig.protocol + "://promotion." + ApiConfig.domain, loadedUrl(page, R.id.webView1));
        assertEquals(page.getString(R.string.official_website),
                ((TitleBar) page.findViewById(R.id.titleBar)).getTitleText().toString());
    }

    /** The chat token the backend hands out connects the IM stand-in as the logged-in user. */
    @Test
    public void chatConnectsWithBackendToken() {
        // connectRongIM is called on a fragment that is never attached to an activity. The
        // returned subscription is unsubscribed once the connect chain ends, which is what settle
        // waits for.
        Subscription connecting = new HallFragment().connectRongIM();
        settle(connecting::isUnsubscribed);
        RongIM.getInstance().startChatRoomChat(host, "zzb135246", true);
        // The log line under tag RongIM must contain "im-" followed by the session token, then the
        // room id. This ties the chat connection to the token the backend handed out.
        assertTrue(ShadowLog.getLogsForTag("RongIM").stream()
                .anyMatch(entry -> entry.msg.equals("im-" + web.token + " enters chat room zzb135246")));
    }

    /** The customer-service page picks an image for the page's file input; back from the task centre answers 90007. */
    @Test
    public void customerServicePagePicksImageAndAnswersTaskCentre() {
        // Opened with the task centre title and the customer-service page URL; the page must load
        // that URL unchanged.
        AiKefuWebViewActivity.openWeb(host, host.getString(R.string.task_center_title), ApiConfig.buildUrl("/activity/kefu.html"));
        AiKefuWebViewActivity page = open(AiKefuWebViewActivity.class);
        assertEquals(ApiConfig.buildUrl("/activity/kefu.html"), loadedUrl(page, R.id.webView1));
        WebView webView = (WebView) page.findViewById(R.id.webView1);
        // Stands in for the page's file input by calling the chrome client with an empty callback
        // and null parameters; the page must respond by starting a chooser for a result with
        // request code 1620.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> { }, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1620, chooser.requestCode);
        // The chooser wraps the real picker in EXTRA_INTENT, and that inner intent must ask for
        // content of any image type.
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // A back press must set the page's result code to 90007.
        page.onBackPressed();
        assertEquals(90007, shadowOf(page).getResultCode());
    }

    /** Investment school: the knowledge buttons carry their labels; the articles list; one opens with a share button that opens the share board. */
    @Test
    public void schoolArticleOpensAndShares() {
        InvestmentSchoolActivity school = Robolectric.buildActivity(InvestmentSchoolActivity.class).setup().get();
        // Both labels are compared with the exact text the screen shows.
        assertEquals("基础知识", ((TextView) school.findViewById(R.id.tv_base_knowledge)).getText().toString());
        assertEquals("安全知识", ((TextView) school.findViewById(R.id.tv_safe_knowledge)).getText().toString());
        // As on the score detail screen, the real ListView sits inside the pull-to-refresh
        // wrapper.
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                school.findViewById(R.id.pull_lv_investment_school)).getRefreshableView();
        // Waits for at least four rows, header rows included, before clicking position 1.
        settle(() -> list.getAdapter().getCount() >= 4);
        // Which article opens depends on the order of the adapter, so only the URL prefix with an
        // id query is checked.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent intent = shadowOf(school).getNextStartedActivity();
        WebActivity article = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertTrue(loadedUrl(article, R.id.web).startsWith(ApiConfig.buildUrl("/activity/newsDtl.html?id=")));

        // The title bar's right text is the share button; it must open an AlertDialog list with
        // four entries.
        article.findViewById(R.id.widget_title_bar_right_text).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(0);
        // The toast is waited for rather than read at once. Its text is then compared exactly,
        // leading space included.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(" QQ 分享失败啦", ShadowToast.getTextOfLatestToast());
    }
}
