/*
 * Drives the account page: the login header, score and cash balances, phone and real-name
 * verification labels, coupon count and the version-update prompt. Refreshes start from onResume,
 * from setUserVisibleHint, and from MainActivity page changes at index 3. refreshData fires
 * view-model requests for the score account and coupon count, two direct RequestBuilder calls for
 * verification status, and updateUserInfo, which switches header visibility and requests account
 * info. View-model results come back through onResponse, which dispatches by DTO type to handlers
 * that write into UserSession, the view model and the cached views. onCreateView must set binding
 * and viewModel, and onActivityCreated must run bindViews, before any refresh touches those
 * fields.
 */
package com.miberio.magnifier.ui.fragment.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bvin.lib.app.AppManager;
import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.found.CustomerServiceActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.databinding.FragmentAccountBinding;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.service.DownloadService;
import com.qht.qht.R;
import com.squareup.picasso.Picasso;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.dto.DCheckVersion;
import com.miberio.magnifier.dto.DOpenScoreAcc;
import com.miberio.magnifier.dto.DUsefulCouponCount;
import com.miberio.magnifier.ui.clickhandler.user.AccountClickHandler;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.FinancialUtil;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.view.CircleImageView;
import com.miberio.magnifier.viewmodel.user.AccountViewModel;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.UpdateDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.List;

/**
 * "账号" 页面
 */
public class AccountFragment extends BaseFragment<FragmentAccountBinding, AccountViewModel> implements MainActivity.PageChangeListener, AccountView {
    private static final int layoutId = R.layout.fragment_account;
    private static final String TAG = "AccountFragment";
    /**
     * Page index under which this fragment registers with MainActivity and which pageChange
     * compares against; it is static and non-final, so every instance shares it.
     */
    private static int accountPage = 3;
    /**
     * Filled by matchData from the latest account list and cleared only by requestAccountInfo when
     * logged out, so a response lacking a score or cash entry leaves the previous bean in place.
     */
    public DAccountInfo.DataBean scoreAccount = null;
    public DAccountInfo.DataBean cashAccount = null;
    /**
     * View references cached by bindViews; they stay null until onActivityCreated has run.
     */
    private CircleImageView headPicture;
    private View headerNotLogin;
    private View headerLogined;
    private TitleBar titleBar;
    private TextView nickUnlogin;
    private TextView nickName;
    private TextView scoreText;
    private TextView cashText;
    private Button logoutButton;
    private TextView couponText;
    /**
     * Set in onCreateView from the base class's binding and view model, and used by nearly every
     * method below.
     */
    private FragmentAccountBinding binding;
    private AccountViewModel viewModel;

    /**
     * Stores the check result in UserSession before touching the view; status 1 labels the phone
     * as verified, enables the label and keeps the returned phone number as a backup, and any
     * other status disables it.
     */
    private void showPhoneStatus(CheckTelephone response) {
        UserSession.getInstance().setTelephoneCheck(response);
        TextView yirenzheng = (TextView) getView().findViewById(R.id.account_yirenzheng);
        if (response.getStatus() == 1) {
            yirenzheng.setText("手机已认证");
            yirenzheng.setEnabled(true);
            UserSession.getInstance().setTeleBackup(response.getTele());
        } else {
            yirenzheng.setText("手机未认证");
            yirenzheng.setEnabled(false);
        }
    }

    /**
     * Stores the result in UserSession first; status 1 enables the label and passes getUserName to
     * setSessionId and getIdCardNum to setRealName, while any other status only disables and
     * relabels it.
     */
    private void showRealNameStatus(CheckUsername response) {
        UserSession.getInstance().setUsernameCheck(response);
        TextView yishiming = (TextView) getView().findViewById(R.id.account_yishiming);
        if (response.getStatus() == 1) {
            yishiming.setText("已实名");
            yishiming.setEnabled(true);
            UserSession.getInstance().setSessionId(response.getUserName());
            UserSession.getInstance().setRealName(response.getIdCardNum());
        } else {
            yishiming.setEnabled(false);
            yishiming.setText("未实名");
        }
    }

    /**
     * 处理积分账户和现金账户信息
     */
    private void handleAccountInfo(DAccountInfo response) {
        // A null response goes straight to viewModel.onAccountInfoEmpty and leaves scoreAccount
        // and cashAccount as they were.
        if (response != null) {
            List<DAccountInfo.DataBean> data = response.getData();
            // With a null list, the session copy, progress dismissal and matchData are skipped, so
            // the code below renders whatever beans are still held.
            if (data != null) {
                UserSession.getInstance().copyAccountList(data);
                ProgressDialog.dismissProgress();
                matchData(data);
            }

            // A missing score bean is shown as status 0 with the amount "0".
            if (scoreAccount == null) {
                viewModel.setScoreAccount(0, "0");
            } else {
                viewModel.setScoreAccount(scoreAccount.getStatus(), FinancialUtil.formatAmount(scoreAccount.getAmt()));
            }
            // Set true first, then turned off just below when no cash bean exists.
            viewModel.setHasCashAccount(true);

            if (cashAccount == null) {
                viewModel.setHasCashAccount(false);
            } else if (cashAccount.getStatus() == 0) {
                viewModel.setShowNoCashLayout(true);
                viewModel.setShowCashLayout(false);
            } else {
                // An opened cash account is written straight to the views rather than through the
                // view model.
                cashText.setText(FinancialUtil.formatAmount(cashAccount.getAmt()));
                getView().findViewById(R.id.no_account_cash_ll).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.account_cash_ll).setVisibility(View.VISIBLE);
            }
        } else {
            viewModel.onAccountInfoEmpty();
        }
    }

    private void matchData(List<DAccountInfo.DataBean> data) {
        // Every bean whose code is not "score" becomes cashAccount, so with several such entries
        // the last one wins; for example, codes [score, cash, other] leave cashAccount holding the
        // "other" bean.
        for (DAccountInfo.DataBean bean : data) {
            Log.e(TAG, "matchData: " + bean.toString());
            if ("score".equals(bean.getCode())) {
                scoreAccount = bean;
            } else {
                cashAccount = bean;
            }
        }
    }

    /**
     * versionStatus -1 means a forced update, 1 an optional update and 0 already current; any
     * other value does nothing.
     */
    private void handleVersionCheck(final DCheckVersion response) {
        SimpleLogger.log("dev", getRequestTag() + "  >>  " + response.toString());
        switch (response.getData().getVersionStatus()) {
            // Falls through into case 1 after re-enabling the prompt preference, so the
            // forced-update dialog is shown even if the user had turned off optional prompts.
            case -1://强制更新 弹出框
                AppPrefs.getInstance().setUpdatePromptEnabled(true);
            case 1: {//可以更新 弹出框
                // Optional updates appear only while the prompt preference is on; the checkbox
                // that can change it is hidden just below.
                if (AppPrefs.getInstance().isUpdatePromptEnabled()) {
                    View updateView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update_version, null);
                    TextView tvLog = (TextView) updateView.findViewById(R.id.tv_update_log);
                    tvLog.setText(TextUtils.isEmpty(response.getData().getDesc()) ? "有最新版本可以下载！" : response.getData().getDesc());
                    final CheckBox notif = (CheckBox) updateView.findViewById(R.id.umeng_update_id_check);
                    notif.setVisibility(View.GONE);
                    TextView v = (TextView) updateView.findViewById(R.id.tv_update_title);
                    // The title and the negative button label both depend on whether the update is
                    // forced (-1) or optional.
                    v.setText(response.getData().getVersionStatus() == -1 ? R.string.update_title1 : R.string.update_title2);
                    // 正式更新
                    showAlertDialog(
                            updateView, R.string.update_immediately,
                            response.getData().getVersionStatus() == -1 ? R.string.update_confirm : R.string.NotNow,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Starts DownloadService through the application context with
                                    // the APK url under "apk_url", then shows UpdateDialog.
                                    Intent intent = new Intent(App.getAppContext(), DownloadService.class);
                                    intent.putExtra("apk_url", response.getData().getUrl());
                                    App.getAppContext().startService(intent);
                                    new UpdateDialog(getActivity()).show();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining a forced update exits the app through AppManager;
                                    // declining an optional one stores the inverse of the hidden
                                    // checkbox as the prompt preference.
                                    if (response.getData().getVersionStatus() == -1) {
                                        AppManager.getInstance().exitApp(getActivity());
                                    } else {
                                        AppPrefs.getInstance().setUpdatePromptEnabled(!notif.isChecked());
                                    }
                                }
                            },
                            false
                    );
                }
            }
            break;
            // An up-to-date version gets a single-button notice dialog.
            case 0:
                showAlertDialog("您目前的版本已是最新版本", R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a logged-out session; clearState is passed on to updateUserInfo, where it
     * becomes the show-progress flag for the account-info request.
     */
    private void refreshData(boolean clearState) {
        if (UserSession.getInstance().isLoggedIn()) {
            requestScoreAccount();
            requestCouponCount();
            requestUsernameStatus();
            requestPhoneStatus();
            updateUserInfo(clearState);
        }
    }

    /**
     * Any title-bar button opens CustomerServiceActivity.
     */
    private void initTitleBarListener() {
        titleBar.setOnButtonsClickListener(new TitleBar.ButtonsClickListener() {

            @Override
            public void onButtonClick(View v) {
                startActivity(new Intent(getActivity(), CustomerServiceActivity.class));
            }
        });
    }

    /**
     * 请求用户的积分和现金账户
     */
    private void requestAccountInfo(boolean isShowProgress) {
        // When logged out, no request is sent: both beans are cleared, and handleAccountInfo(null)
        // hands off to viewModel.onAccountInfoEmpty.
        if (!isLogin()) {
            scoreAccount = null;
            cashAccount = null;
            handleAccountInfo(null);

        } else {
            if (isShowProgress) {
                // The progress dialog opened here is dismissed in handleAccountInfo once a
                // non-null list arrives.
                ProgressDialog.showProgress(getActivity());
            }
            addSubscription(viewModel.requestAccountInfo());
        }
    }

    /**
     * Needs getView() to be non-null, which is why it is called from onActivityCreated, after
     * onCreateView has returned the root.
     */
    private void bindViews() {
        View view = getView();
        headerNotLogin = view.findViewById(R.id.layout_header_notlogin);
        headerLogined = view.findViewById(R.id.layout_header_logined);

        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        headPicture = (CircleImageView) view.findViewById(R.id.iv_head_picture);
        nickUnlogin = (TextView) view.findViewById(R.id.account_nick_unlogin);
        nickName = (TextView) view.findViewById(R.id.account_nick);
        scoreText = (TextView) view.findViewById(R.id.account_score_tv);
        cashText = (TextView) view.findViewById(R.id.account_cash_tv);
        couponText = (TextView) view.findViewById(R.id.account_coupon_tv);
        logoutButton = (Button) view.findViewById(R.id.btn_logout);
    }

    private void requestScoreAccount() {
        if (isLogin()) {
            addSubscription(viewModel.requestScoreAccount());
        }
    }

    private void requestCouponCount() {
        if (isLogin()) {
            addSubscription(viewModel.requestCouponCount());

        }
    }

    /**
     * Sends the session token and parses the body into a wrapped CheckUsername via TypeToken; an
     * unsuccessful response is ignored, and transport errors go to SimpleErrorListener. Requests
     * are tagged with getRequestTag.
     */
    private void requestUsernameStatus() {
        new RequestBuilder().url(ApiConfig.buildUrl(ApiConfig.ApiURL.CHECK_USERNAME))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<CheckUsername> response) {
                        if (response.isSuccess()) {
                            showRealNameStatus(response.getData());
                        }
                    }
                }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    /**
     * Same flow as requestUsernameStatus, but for the phone check; the label changes only on a
     * successful response.
     */
    private void requestPhoneStatus() {
        new RequestBuilder().url(ApiConfig.buildUrl(ApiConfig.ApiURL.CHECK_TELEPHONE))
                .addParam("token", UserSession.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<CheckTelephone>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<CheckTelephone>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<CheckTelephone> response) {
                        if (response.isSuccess()) {
                            showPhoneStatus(response.getData());
                        }
                    }
                }).errorListener(new SimpleErrorListener()).build().send(getRequestTag());
    }

    /**
     * 加载头像
     */
    public void loadHeadPicture() {
        String headPic = "";
        // Short-circuit: the head picture path is read only when logged in, and a null or empty
        // path falls back to the default icon.
        if (!isLogin() || TextUtils.isEmpty(headPic = UserSession.getInstance().getHeadPicturePath())) {
            headPicture.setImageResource(R.drawable.ic_head);
        } else {
            // Picasso shows the default icon as a placeholder until the remote image loads.
            Picasso.with(getActivity()).load(headPic).placeholder(R.drawable.ic_head).into(headPicture);
        }
    }

    public void updateUserInfo(boolean clearState) {
        // clearState only changes whether requestAccountInfo shows a progress dialog.
        Log.e(TAG, "updateUserInfo: " + clearState);
        // 根据登录状态切换显示
        if (isLogin()) {
            // Logged in: shows the logged-in header, the account layout and the logout button.
            headerLogined.setVisibility(View.VISIBLE);
            headerNotLogin.setVisibility(View.GONE);
            binding.accountLayout.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            // Logged out: hides the account section and forces the no-cash layout through both the
            // binding and the view model.
            binding.accountLayout.setVisibility(View.GONE);
            binding.noCashLayout.setVisibility(View.VISIBLE);
            viewModel.setShowNoCashLayout(true);
            viewModel.setShowCashLayout(false);

            // 将头部显示为未登录情况
            headerLogined.setVisibility(View.GONE);
            headerNotLogin.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        }
        // Both greetings are set regardless of login state; only the visible header matters.
        nickName.setText(MySelfUtil.getGreeting() + UserSession.getInstance().getNickName());
        nickUnlogin.setText(MySelfUtil.getGreeting() + "请先登录");

        loadHeadPicture();

        // Requests account info when logged in, or clears it when logged out.
        requestAccountInfo(clearState);
    }

    public void showLogoutConfirm() {
        // Confirming clears the whole session and redraws the page in its logged-out state without
        // a progress dialog.
        showAlertDialog(R.string.quest_remove_login, R.string.positive, R.string.negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UserSession.getInstance().clearSession();
                        updateUserInfo(false);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound here before the title-bar listener is attached, since
        // initTitleBarListener needs titleBar.
        bindViews();
        initTitleBarListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for page-change callbacks only when hosted by MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).registerPageListener(accountPage, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is created before the binding so that both are ready when the layout's
        // variables are set just below.
        setViewModel(new AccountViewModel(this));
        setBindingView(DataBindingUtil.inflate(inflater, layoutId, container, false));
        binding = getBindingView();
        viewModel = getViewModel();
        binding.setViewmodel(viewModel);
        binding.setClickhandler(new AccountClickHandler(this, viewModel));
        return getBindingView().getRoot();
    }

    @Override
    public <SV extends XDTO> SV onResponse(SV data) {
        // The checks are independent ifs; data is returned unchanged whatever its type.
        if (data instanceof DAccountInfo) {
            handleAccountInfo((DAccountInfo) data);
        }
        if (data instanceof DCheckVersion) {
            handleVersionCheck((DCheckVersion) data);
        }
        if (data instanceof DOpenScoreAcc) {

            // A newly opened score account shows a dialog with the granted score, then reloads
            // account info with a progress dialog.
            new MessageDialog.Builder(getContext()).showDialog(getString(R.string.get_score_title), getString(R.string.get_score_by_register, ((DOpenScoreAcc) data).getData().getScore()), null);
            requestAccountInfo(true);

        }
        if (data instanceof DUsefulCouponCount) {
            // The usable coupon count is stored in UserSession as the account state; couponText is
            // not updated here.
            UserSession.getInstance().setAccountState(((DUsefulCouponCount) data).getData().getCount());
        }
        return data;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For a logged-out user refreshData does nothing, so updateUserInfo(false) below is what
        // switches the page to its logged-out state.
        refreshData(true);
        updateUserInfo(false);
    }

    @Override
    public void pageChange(int position) {
        // Reacts only when the account page is selected, and refreshes without a progress dialog.
        if (position == accountPage) {
            SimpleLogger.log("dev", getRequestTag() + "   pageChange");
            refreshData(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint: " + isVisibleToUser);
        // Before the view exists there is nothing to refresh; onResume refreshes it then.
        if (isVisibleToUser && getView() != null) {
            refreshData(true);
        }
    }
}
