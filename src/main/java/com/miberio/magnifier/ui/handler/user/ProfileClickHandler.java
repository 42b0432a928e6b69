/*
 * Routes each tapped row of the profile screen, chosen by the view's id, to the screen that edits
 * it. The avatar row instead opens a bottom popup offering the camera or the gallery. The handler
 * holds the activity and view model passed to its constructor. The view model supplies the
 * identity status and the request codes under which the camera and selector results come back to
 * the activity, so results are not handled here.
 */
package com.miberio.magnifier.ui.handler.user;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialcamera.MaterialCamera;
import com.miberio.magnifier.ui.activity.user.MobilePhoneActivity;
import com.miberio.magnifier.ui.activity.user.ProfileActivity;
import com.miberio.magnifier.view.PhotoPickerPopup;
import com.miberio.magnifier.viewmodel.user.ProfileViewModel;
import com.scrat.app.selectorlibrary.ImageSelector;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.profile.AuthIdentityActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeNicknameActivity;
import com.talrivex.magnifier.activity.account.profile.ChangePwdActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeSignatureActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;

import android.view.Gravity;

/**
 * 个人资料页各行的点击：头像（拍照或选图）、昵称、签名、手机、实名、身份认证、银行卡、现金账户、
 * 安全等级（修改登录密码）与退出登录。
 */
public class ProfileClickHandler {

    private final ProfileActivity activity;
    private final ProfileViewModel viewModel;

    public ProfileClickHandler(ProfileActivity activity, ProfileViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
    }

    /**
     * Any view id not listed below falls through to the default case and does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_account:
                pickHeadPicture(view);
                break;
            case R.id.layout_nick_name:
                activity.startActivity(new Intent(activity, ChangeNicknameActivity.class));
                break;
            case R.id.layout_signature:
                activity.startActivity(new Intent(activity, ChangeSignatureActivity.class));
                break;
            case R.id.layout_phone:
                MobilePhoneActivity.start(activity);
                break;
            case R.id.layout_real_name:
                // The view model's identity status becomes 1 when true and 0 otherwise; the other
                // two arguments are fixed.
                VerifyRealnameActivity.start(activity, 0, viewModel.identityStatus.get() ? 1 : 0, 1);
                break;
            case R.id.layout_identity:
                AuthIdentityActivity.launch(activity);
                break;
            case R.id.layout_bank_card:
                // The bank card and cash account screens are started by class name string, so this
                // class needs no compile-time reference to them; if no such activity is declared,
                // startActivity throws ActivityNotFoundException.
                startByName("com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity");
                break;
            case R.id.layout_open_cash:
                startByName("com.talrivex.magnifier.activity.account.finance.BalanceActivity");
                break;
            case R.id.layout_clickable:
                ChangePwdActivity.start(activity);
                break;
            case R.id.button:
                activity.confirmLogout();
                break;
            default:
                break;
        }
    }

    /** 资金页面属于资金模块，按类名启动 */
    private void startByName(String className) {
        // setClassName with the activity as context resolves the class inside this app's own
        // package.
        activity.startActivity(new Intent().setClassName(activity, className));
    }

    /**
     * Shows a popup with two options, each starting a separate flow whose result is delivered to
     * the activity under its own request code.
     */
    private void pickHeadPicture(View anchor) {
        PhotoPickerPopup popup = new PhotoPickerPopup(activity);
        popup.setOnTakePhotoClickListener(new PhotoPickerPopup.OnOptionClickListener() {
            @Override
            public void onClick() {
                // The still photo is saved in the app's external cache directory and returned with
                // REQUEST_CAMERA_HEAD.
                new MaterialCamera(activity).saveDir(activity.getExternalCacheDir()).stillShot()
                        .start(ProfileViewModel.REQUEST_CAMERA_HEAD);
            }
        });
        popup.setOnPickPhotoClickListener(new PhotoPickerPopup.OnOptionClickListener() {
            @Override
            public void onClick() {
                // The last argument limits the selection to a single image, returned with
                // REQUEST_PICK_HEAD.
                ImageSelector.show(activity, ProfileViewModel.REQUEST_PICK_HEAD, 1);
            }
        });
        // The popup is anchored to the window's root view, so it appears at the bottom of the
        // screen with no offset, not next to the tapped row.
        popup.showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
    }
}
