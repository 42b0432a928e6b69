/*
 * Shows and maintains the user's profile screen. Nickname, signature and head portrait come from
 * UserSession, while identity, real-name, bank and contact statuses are requested through
 * ProfileViewModel, with each subscription registered on the base activity. The static starters
 * set the intent extras that decide which statuses are loaded. onCreate wires the binding, view
 * model and click handler before reading those extras, and onResume reloads the screen on every
 * return while logged in. Responses arrive through onResponse, and portrait uploads through
 * onUploadResult, which posts to a Handler that redraws the image and broadcasts the change.
 */
package com.miberio.magnifier.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.bvin.lib.debug.SimpleLogger;

import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.databinding.ActivityProfileBinding;
import com.qht.qht.R;
import com.squareup.picasso.Picasso;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.miberio.magnifier.viewmodel.user.ProfileViewModel;
import com.miberio.magnifier.dto.DAccountInfo;
import com.miberio.magnifier.dto.DIdentityPhotoCheck;
import com.miberio.magnifier.ui.handler.user.ProfileClickHandler;
import com.miberio.magnifier.ui.activity.BaseActivity;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

public class ProfileActivity extends BaseActivity<ActivityProfileBinding, ProfileViewModel> implements UploadResultCallback {

    /**
     * The flag is true only when account info exists and its status is non-zero: null data or
     * status 0 gives false, and status 1 gives true.
     */
    public static void startWithAccountInfo(Activity activity, DAccountInfo.DataBean dataBean){
        Intent intent = new Intent(activity, ProfileActivity.class);
        boolean isOpenCash = dataBean != null && dataBean.getStatus() != 0;
        intent.putExtra("isOpenCash", isOpenCash);
        activity.startActivity(intent);
    }

    public static void startShowingOther(Activity activity, boolean showOther) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("showOther", showOther);
        activity.startActivity(intent);
    }

    private static final int layoutId = R.layout.activity_profile;

    /**
     * The action string becomes a boolean key inside an "UPDATE" bundle; onNewIntent acts only on
     * the key "PHONE_NUMBER" set to true, reloading the identity status behind a progress dialog.
     */
    public static void startForUpdate(Context context, String action) {
        Intent intent = new Intent(context, ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(action, true);
        intent.putExtra("UPDATE", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private boolean showOther;
    private boolean openCash;
    private ActivityProfileBinding binding;
    private ProfileViewModel viewModel;

    /**
     * Must run after viewModel is assigned, since it pushes both flags into it; missing extras
     * default to false.
     */
    private void readIntentExtras(Intent intent) {
        showOther = intent.getBooleanExtra("showOther", false);
        openCash = intent.getBooleanExtra("isOpenCash", false);
        viewModel.setShowOther(showOther);
        viewModel.setOpenCash(openCash);
    }

    private void handleIdentityPhotoCheck(DIdentityPhotoCheck dto) {
        ProgressDialog.dismissProgress();  // shown by onNewIntent while the status reloads
        viewModel.updateIdentityStatus(dto.getData().getStatus(), this);
    }

    /**
     * Copies the session nickname into the view model and shows the session signature.
     */
    private void showNicknameAndSignature() {
        viewModel.nickName.set(UserSession.getInstance().getNickName());
        binding.tvSignature.setText(UserSession.getInstance().getPersonSign());
    }

    /**
     * An empty picture path leaves the image view untouched; a locally stored bitmap is preferred,
     * and otherwise Picasso loads the path.
     */
    private void showHeadPortrait() {
        if (!TextUtils.isEmpty(UserSession.getInstance().getHeadPicturePath())) {
            if (null != UserSession.getInstance().loadLocalHeadPicture()) {

                binding.ivHeadPortrait.setImageBitmap(UserSession.getInstance()
                        .loadLocalHeadPicture());

            } else {
                Picasso
                        .with(this)
                        .load(UserSession.getInstance().getHeadPicturePath())
                        .into(binding.ivHeadPortrait);
            }
        }
    }

    // Shows the freshly uploaded portrait and tells other screens about it.
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is built without an explicit looper, so it is bound to the thread that
            // constructs the activity and handleMessage runs there, where the image view can be
            // updated.
            Bundle data = msg.getData();
            String value = data.getString("value");
            // Only a "value" of "ok" updates anything; any other result is ignored.
            if (value.equals("ok")) {

                String url = data.getString("url");
                // Invalidating the URL drops Picasso's cached copy, so an upload stored at the
                // same address is fetched again rather than showing the old image.
                Picasso.with(ProfileActivity.this).invalidate(url);
                Picasso.with(ProfileActivity.this).load(url).into(binding.ivHeadPortrait);
                ToastUtil.show(R.string.portraitsture);
                sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.ACTION_UPDATE_PORTRAIT"));
            }
        }
    };

    private void refreshIdentityStatus() {
        addSubscription(viewModel.requestIdentityStatus());
    }

    private void refreshRealNameStatus() {
        addSubscription(viewModel.requestRealNameStatus());
    }

    private void refreshBankStatus() {
        addSubscription(viewModel.requestBankStatus());
    }

    private void refreshContactStatus() {
        addSubscription(viewModel.requestContactStatus());
    }

    private void highlightVerifiedStatus() {
        // Green is applied only when identity is verified and photoCheckStatus equals 1; otherwise
        // the colour is left as it is.
        if (viewModel.identityStatus.get() && viewModel.photoCheckStatus == 1) {
            binding.tvIdentityValue.setTextColor(getResources().getColor(R.color.green_bright));
        }
    }

    public void confirmLogout() {
        showDialogWithTwoButtonsCancelable(R.string.quest_remove_login, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The session is cleared before the screen closes; the other button only dismisses
                // the dialog.
                UserSession.getInstance().clearSession();
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, false);
    }

    @Override
    public void onUploadResult(Message message, String image) {
        // The new path is stored first, so a later showHeadPortrait during onResume picks up the
        // uploaded picture.
        UserSession.getInstance().setHeadPicturePath(image);
        uploadHandler.sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewModel.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is created before the binding, and both are read back from the base class
        // so the fields hold the instances it keeps.
        setViewModel(new ProfileViewModel(this));
        setBinding(DataBindingUtil.setContentView(this, layoutId));

        binding = getBinding();
        viewModel = getViewModel();

        binding.setViewmodel(viewModel);
        binding.setHandler(new ProfileClickHandler(this, viewModel));
        readIntentExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without the bundle, or with "PHONE_NUMBER" absent or false, are ignored.
        if (intent.hasExtra("UPDATE")) {
            Bundle bundle = intent.getBundleExtra("UPDATE");
            if (bundle.containsKey("PHONE_NUMBER")) {
                if (bundle.getBoolean("PHONE_NUMBER")) {
                    ProgressDialog.showProgress(this);
                    refreshIdentityStatus();
                }
            }
        }
    }

    @Override
    public <SV extends XDTO> SV onResponse(SV dto) {
        // Any other response type only re-applies the verified highlight; the dto is returned
        // unchanged either way.
        if (dto instanceof DIdentityPhotoCheck) {
            handleIdentityPhotoCheck((DIdentityPhotoCheck) dto);
        } else {
            highlightVerifiedStatus();
        }
        return dto;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so session changes made while the screen was hidden appear on
        // return; nothing loads while logged out.
        if (UserSession.getInstance().isLoggedIn()) {
            showNicknameAndSignature();
            showHeadPortrait();
            refreshIdentityStatus();
            // Reduces to showOther or openCash: showOther false with openCash true still loads the
            // three extra statuses, and both false loads only identity.
            if (showOther || !showOther && openCash) {
                refreshRealNameStatus();
                refreshBankStatus();
                refreshContactStatus();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SimpleLogger.log("activity", "个人资料------onSaveInstanceState");
    }
}
