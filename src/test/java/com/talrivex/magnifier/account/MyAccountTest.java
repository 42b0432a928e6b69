/*
 * Tests the account screens' backend work end to end: identity photo upload and review status, a
 * refused upload, the approved status screen, the promotion QR code, the bound phone, coupon
 * redeeming and paging, feedback with a reply, the profile view model and the nickname length
 * filter. Each test gets a fresh backend with one registered, logged-in user whose State record
 * the tests read and change directly. Requests that need a token take the one State hands out,
 * while tests that open screens first call logIn so UserSession holds the login as the app would
 * keep it. Replies are caught into AtomicReferences and waited on with AccountTest.await.
 */
package com.talrivex.magnifier.account;

import static com.talrivex.magnifier.BackendTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bvin.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.miberio.magnifier.ui.activity.user.MobilePhoneActivity;
import com.miberio.magnifier.ui.activity.user.ProfileActivity;
import com.talrivex.magnifier.BackendTestSupport;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.FeedbackActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.profile.AuthIdentityActivity;
import com.talrivex.magnifier.activity.account.profile.PromotionCodeActivity;
import com.talrivex.magnifier.adapter.CouponAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.filter.MaxLengthFilter;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.CouponFetcher;
import com.talrivex.magnifier.presenter.IdentityPhotoChecker;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.talrivex.magnifier.service.UploadService;
import com.talrivex.magnifier.watcher.CouponCodeWatcher;
import com.talrivex.stub.backend.Backend;
import com.talrivex.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Identity photos and the approved status, the promotion QR code, coupons, feedback and its
 * replies and the nickname length rule, through the app's classes against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    private Backend backend;
    private State state;
    /**
     * The backend's own record of the test user; tests edit its fields directly and poll them to
     * see what the server stored.
     */
    private State.User user;
    /**
     * Set from State at setup and replaced by the session's token whenever logIn runs.
     */
    private String token;

    @Before
    public void startBackend() {
        backend = BackendTestSupport.start();
        state = backend.getState();
        user = state.register("13800000001", "abc123");
        token = state.login("13800000001", "abc123");
    }

    @After
    public void stopBackend() {
        com.miberio.magnifier.widget.dialog.ProgressDialog.dismissProgress();  // its one dialog must not outlive this test's activities
        backend.stop();
    }

    /**
     * Puts success or failure into the same reference and ignores the start event, so a caller's
     * cast of the awaited value is what surfaces a VolleyError.
     */
    private static <T> RequestListener<T> into(final AtomicReference<Object> result) {
        return new RequestListener<T>() {
            @Override
            public void onRequestStart(Request<T> request) {
            }

            @Override
            public void onRequestSuccess(T response) {
                result.set(response);
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                result.set(error);
            }
        };
    }

    /** Logs in as the app does and keeps the session (LoginModel in prefs, token in UserSession). */
    private void logIn() throws Exception {
        // Posts loginName and the encoded password to /user/login, parses the reply into Response
        // of LoginModel and hands its data to UserSession.
        List<org.apache.http.NameValuePair> params = new ArrayList<>();
        params.add(new org.apache.http.message.BasicNameValuePair("loginName", "13800000001"));
        params.add(new org.apache.http.message.BasicNameValuePair("password", com.miberio.magnifier.utils.Util.encodePassword("abc123")));
        String json = com.talrivex.magnifier.network.http.HttpRequestRunnable.post(ApiConfig.buildUrl("/user/login"), params);
        Response<com.talrivex.magnifier.model.gson.LoginModel> login = new com.google.gson.Gson().fromJson(json,
                new TypeToken<Response<com.talrivex.magnifier.model.gson.LoginModel>>() {
                }.getType());
        UserSession.getInstance().updateUser(login.getData());
        // Re-reads the token from the session, so requests made after logIn use the same token the
        // screens send.
        token = UserSession.getInstance().getToken();
    }

    private File photo(String name) throws Exception {
        // Writes an 8 by 8 PNG into the cache directory; calling again with the same name
        // overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The upload service sends three photos to the given address. */
    private void upload(String url) throws Exception {
        // The service reads the target address from URL and the three files from FILE_PATH_1 to
        // FILE_PATH_3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
        intent.putExtra("URL", url);
        intent.putExtra("FILE_PATH_1", photo("front.png").getPath());
        intent.putExtra("FILE_PATH_2", photo("back.png").getPath());
        intent.putExtra("FILE_PATH_3", photo("bank.png").getPath());
        // Calls onStartCommand directly on a service built by Robolectric, with flags 0 and start
        // id 1.
        Robolectric.setupService(UploadService.class).onStartCommand(intent, 0, 1);
    }

    @Test
    public void uploadedIdentityPhotosArePendingReview() throws Exception {
        AtomicReference<Object> before = new AtomicReference<>();
        // Checked before any upload, the status must still be unapproved.
        new IdentityPhotoChecker(token).check(into(before));
        assertEquals(AuthIdentityInfo.STATUS_UNAPPROVED, ((Response<AuthIdentityInfo>) AccountTest.await(before)).getData().getStatus());

        logIn();
        // The form opens after logIn so the session holds the user, and it must show the default
        // tip before anything is sent.
        AuthIdentityActivity form = Robolectric.setupActivity(AuthIdentityActivity.class);
        assertEquals(form.getString(R.string.auth_identity_tip), ((android.widget.TextView) form.findViewById(R.id.tv_hint)).getText().toString());
        upload(ApiConfig.getHost() + ApiConfig.ApiURL.UPLOAD_IMAGES);
        // Polls the backend's record until the upload has moved the user to pending review, then
        // expects all three photos stored.
        BackendTestSupport.await(() -> user.identityStatus == AuthIdentityInfo.STATUS_PENDING_APPROVE);
        assertEquals(3, user.photos.size());

        AtomicReference<Object> after = new AtomicReference<>();
        new IdentityPhotoChecker(token).check(into(after));
        assertEquals(AuthIdentityInfo.STATUS_PENDING_APPROVE, ((Response<AuthIdentityInfo>) AccountTest.await(after)).getData().getStatus());
        // The session's cached identity info must read pending too after these calls, not only the
        // returned reply.
        assertEquals(AuthIdentityInfo.STATUS_PENDING_APPROVE, UserSession.getInstance().getIdentityInfo().getStatus());
    }

    /** An upload the server does not take is reported to the screen as failed, not left waiting. */
    @Test
    public void refusedUploadReportsItsFailure() throws Exception {
        logIn();
        // This local shadows the field state; in this test it holds the last broadcast that
        // carried a STATE extra.
        AtomicReference<Intent> state = new AtomicReference<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without STATE are skipped, so only the one giving the upload's result
                // is kept.
                if (intent.hasExtra("STATE")) state.set(intent);
            }
        }, new IntentFilter("com.magnifier.talrivex.action.relport_progress"));
        // The backend has no handler for this path, so the test expects the service to broadcast
        // STATE 404 with the network_error text.
        upload(ApiConfig.buildUrl("/user/user/noSuchUpload"));
        BackendTestSupport.await(() -> state.get() != null);
        assertEquals(404, state.get().getIntExtra("STATE", 0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), state.get().getStringExtra("MESSAGE"));
    }

    @Test
    public void approvedUserReopeningIdentityPhotosIsToldTheyPassed() throws Exception {
        // The status is changed while holding the State's monitor, as every direct edit of user in
        // this class is.
        synchronized (state) {
            user.identityStatus = AuthIdentityInfo.STATUS_APPROVED;
        }
        logIn();
        AuthIdentityActivity activity = Robolectric.setupActivity(AuthIdentityActivity.class);
        View passed = activity.findViewById(R.id.tv_auth_identity_success);
        // Passes once the success view becomes visible.
        BackendTestSupport.await(passed::isShown);
    }

    /** Promotion QR: the account tab's 我的推广码 opens the screen, whose QR image decodes to the user's register link. */
    @Test
    public void promotionCodeScreenDrawsTheRegisterLink() throws Exception {
        logIn();
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches to the account tab and clicks its promotion code item, which must start
        // PromotionCodeActivity.
        shell.get().findViewById(R.id.tv_account).performClick();
        shell.get().findViewById(R.id.item_nine).performClick();
        PromotionCodeActivity screen = next(shell.get(), PromotionCodeActivity.class);
        ImageView image = screen.findViewById(R.id.iv_qrcode);
        BackendTestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One ARGB int per pixel, width times height of them; a 300 by 300 code needs 90000.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decodes the drawn image with ZXing's QR reader instead of checking pixels, so any size
        // or colors that still decode pass.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The link is built from the backend's address and the user's id, e.g. inviter=7 for user
        // id 7.
        assertEquals("http://" + state.getAddress() + "/activity/register.html?inviter=" + user.id, decoded);
        shell.pause().stop().destroy();  // its window must not take late quotes into the next test
    }

    /** Bound phone: the profile's phone row opens the phone screen, which shows the user's number as the server gives it. */
    @Test
    public void phoneRowShowsTheBoundNumber() throws Exception {
        logIn();
        UserSession.getInstance().releaseInstance();  // a fresh session: no phone check cached by an earlier test
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        profile.findViewById(R.id.layout_phone).performClick();
        MobilePhoneActivity phone = next(profile, MobilePhoneActivity.class);
        TextView number = phone.findViewById(R.id.tv_phone_number);
        // The phone screen must show the full number, unlike the masked form the profile view
        // model gives.
        BackendTestSupport.await(() -> "13800000001".equals(number.getText().toString()));
    }

    @Test
    public void redeemedCodeShowsInTheCouponList() throws Exception {
        // The backend accepts this code once and gives a coupon worth 20.
        state.addCouponCode("ABCD2345EF", new BigDecimal("20"));
        EditText codeEdit = new EditText(RuntimeEnvironment.getApplication());
        // AllCaps upper-cases the input, and CouponCodeWatcher groups it in fours, so abcd2345ef
        // becomes ABCD 2345 EF.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        codeEdit.addTextChangedListener(new CouponCodeWatcher(codeEdit));
        codeEdit.setText("abcd2345ef");
        assertEquals("ABCD 2345 EF", codeEdit.getText().toString());

        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("number", "WRONG");
        AtomicReference<Object> wrong = new AtomicReference<>();
        // Method 1 is Volley's POST; the wrong code must be refused with that exact message.
        RequestBuilder2.create(ApiConfig.buildUrl("/user/coupon/bindCoupon")).method(1).params(params)
                .type(new TypeToken<Response>() {
                }.getType()).listener(reply(wrong)).errorListener(new SimpleErrorListener()).send();
        assertEquals("兑换码无效或已被使用", ((Response) AccountTest.await(wrong)).getMsg());
        // The spaces added for display are stripped, so the server receives ABCD2345EF.
        params.put("number", codeEdit.getText().toString().replaceAll(" ", ""));
        AtomicReference<Object> bound = new AtomicReference<>();
        RequestBuilder2.create(ApiConfig.buildUrl("/user/coupon/bindCoupon")).method(1).params(params)
                .type(new TypeToken<Response>() {
                }.getType()).listener(reply(bound)).errorListener(new SimpleErrorListener()).send();
        assertTrue(((Response) AccountTest.await(bound)).isSuccess());

        AtomicReference<Object> list = new AtomicReference<>();
        new CouponFetcher(token, 0).fetch(MyAccountTest.<Response<List<Coupon>>>into(list));
        List<Coupon> coupons = ((Response<List<Coupon>>) AccountTest.await(list)).getData();
        // The redeemed code must be the only coupon, worth 20.0 with status 4.
        assertEquals(1, coupons.size());
        assertEquals(20.0, coupons.get(0).getAmount(), 0);
        assertEquals(4, coupons.get(0).getStatus());
    }

    /**
     * Only successes are stored; failures go to SimpleErrorListener, which leaves the reference
     * empty.
     */
    private static com.android.volley.Response.Listener reply(final AtomicReference<Object> result) {
        return new com.android.volley.Response.Listener() {
            @Override
            public void onResponse(Object response) {
                result.set(response);
            }
        };
    }

    @Test
    public void couponListAsksForTheNextPageAndSwitchesToHistory() throws Exception {
        final List<Coupon> coupons = new ArrayList<>();
        // Twelve coupons worth 1 to 12, more than one page of 10.
        for (int i = 0; i < 12; i++) {
            state.giveCoupon(user, new BigDecimal(i + 1));
        }
        AtomicReference<Object> page = new AtomicReference<>();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("status", 4);
        params.put("pageSize", 10);
        params.put("pageNo", 1);
        RequestBuilder2.create(ApiConfig.buildUrl("/user/coupon/availableCouponList")).method(1).params(params)
                .type(new TypeToken<Response<List<Coupon>>>() {
                }.getType()).listener(reply(page)).errorListener(new SimpleErrorListener()).send();
        coupons.addAll(((Response<List<Coupon>>) AccountTest.await(page)).getData());
        // Page 1 with a page size of 10 returns only the first ten of the twelve.
        assertEquals(10, coupons.size());

        final List<Integer> calls = new ArrayList<>();
        // The adapter gets the ten loaded coupons and a total of 12, so it knows more remain and
        // adds a footer row.
        CouponAdapter adapter = new CouponAdapter(coupons, 12);
        adapter.setItemListener(new CouponAdapter.CouponAdapterListener.CouponAdapterItemListener() {
            @Override
            public void onLoadMore() {
                calls.add(0);
            }

            @Override
            public void handleRequestCode(int requestCode) {
                calls.add(requestCode);
            }
        });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Position 9 is the last coupon and position 10 the footer; binding them as a RecyclerView
        // would triggers the adapter's paging.
        RecyclerView.ViewHolder last = adapter.onCreateViewHolder(parent, adapter.getItemViewType(9));
        adapter.onBindViewHolder(last, 9);
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(parent, adapter.getItemViewType(10));
        adapter.onBindViewHolder(footer, 10);
        footer.itemView.performClick();
        // Ten coupons plus the footer give 11 rows.
        assertEquals(11, adapter.getItemCount());
        // Binding must call onLoadMore exactly once, recorded as 0, and the footer click must then
        // pass request code 4, in that order.
        assertEquals("[0, 4]", calls.toString());
    }

    @Test
    public void feedbackIsSentAndAnAnswerMarksItUnread() throws Exception {
        logIn();
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.et_feedback)).setText("希望增加夜盘品种");
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        // The screen closes itself once the backend accepts the feedback.
        BackendTestSupport.await(activity::isFinishing);
        assertEquals(1, user.feedbacks.size());
        assertEquals("希望增加夜盘品种", user.feedbacks.get(0).content);

        // Answering the feedback on the backend must make the reply-read check report unread
        // replies.
        state.answerFeedback(user.feedbacks.get(0), "已记录，谢谢", "2026-12-16 12:00:00");
        AtomicReference<Object> isRead = new AtomicReference<>();
        new RequestBuilder<>().url(ApiConfig.buildUrl(ApiConfig.ApiURL.REPLY_RECORD_IS_READ))
                .addParam("token", (Object) token)
                .type(new TypeToken<Response<ReplyRecord.ReplyRecordIsRead>>() {
                }.getType()).listener(reply(isRead)).errorListener(new SimpleErrorListener()).build().send("test");
        assertTrue(((Response<ReplyRecord.ReplyRecordIsRead>) AccountTest.await(isRead)).getData().hasUnreadReplies());
    }

    @Test
    public void profileShowsVerifiedNameMaskedPhoneAndPhotoStatus() throws Exception {
        // The real name, ID card and identity status 1 are set under the State's monitor before
        // logging in.
        synchronized (state) {
            user.realName = "张三";
            user.idCard = "11010119900307123X";
            user.identityStatus = 1;
        }
        logIn();
        final AtomicReference<Object> photoCheck = new AtomicReference<>();
        final List<Object> replies = new ArrayList<>();
        // Every reply the view model gets is collected, and the photo check is also kept apart;
        // the error callbacks record nothing, so a failed request leaves the count short.
        com.miberio.magnifier.viewmodel.user.ProfileViewModel viewModel = new com.miberio.magnifier.viewmodel.user.ProfileViewModel(
                new com.miberio.magnifier.ui.activity.user.UploadResultCallback() {
                    @Override
                    public void onUploadResult(android.os.Message msg, String image) {
                    }

                    @Override
                    public <SV extends com.wenen.miberio.lib_xandroid.dto.XDTO> SV onResponse(SV dto) {
                        replies.add(dto);
                        if (dto instanceof com.miberio.magnifier.dto.DIdentityPhotoCheck) {
                            photoCheck.set(dto);
                        }
                        return dto;
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onError(int code) {
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
        // Three requests whose replies may come in any order; the photo check is awaited on its
        // own, then all three are.
        viewModel.requestRealNameStatus();
        viewModel.requestContactStatus();
        viewModel.requestIdentityStatus();
        com.miberio.magnifier.dto.DIdentityPhotoCheck check = (com.miberio.magnifier.dto.DIdentityPhotoCheck) AccountTest.await(photoCheck);
        BackendTestSupport.await(() -> replies.size() >= 3);
        // Feeds the status the server returned back into the view model, as the screen would.
        viewModel.updateIdentityStatus(check.getData().getStatus(), null);
        assertEquals("张三", viewModel.realNameBindingStatus.get());
        // The view model masks the middle four digits: 13800000001 becomes 138****0001.
        assertEquals("138****0001", viewModel.phoneBindingStatus.get());
        assertTrue(viewModel.identityStatus.get());
        assertEquals("已认证", viewModel.identityString.get());
        assertTrue(viewModel.tvHighStatus.get());
    }

    @Test
    public void nicknameFilterCountsChineseAsTwo() {
        EditText nick = new EditText(RuntimeEnvironment.getApplication());
        // The filter counts each Chinese character as two, so 16 allows eight of them.
        nick.setFilters(new InputFilter[]{new MaxLengthFilter(16)});
        nick.setText("一二三四五六七八九十");
        // Ten characters would count 20, so the last two are cut.
        assertEquals("一二三四五六七八", nick.getText().toString());
        nick.setText("abcdefghijklmnopq");
        // Seventeen letters count 17, so only the final q is cut.
        assertEquals("abcdefghijklmnop", nick.getText().toString());
        assertFalse(nick.getText().toString().contains("q"));
    }
}
