/*
 * Backs the profile page. Four status requests each fill bindable text or flags through
 * StatusSubscriber. The real-name result and the photo check status together decide which one of
 * the low, middle and high security flags is set. Changing the avatar is a chain driven by
 * activity results: a picked or captured image comes to onActivityResult and goes to UCrop. The
 * crop comes back to onActivityResult under UCrop.REQUEST_CROP and is uploaded on a worker thread.
 * The upload outcome goes to the UploadResultCallback given to the constructor, which is also the
 * view for request results.
 */
package com.miberio.magnifier.viewmodel.user;

import android.app.Activity;
import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.PropertyChangeRegistry;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miberio.magnifier.dto.DCheckBankCard;
import com.miberio.magnifier.dto.DCheckTele;
import com.miberio.magnifier.dto.DCheckUserName;
import com.miberio.magnifier.dto.DIdentityPhotoCheck;
import com.miberio.magnifier.network.HttpClient;
import com.miberio.magnifier.ui.activity.user.UploadResultCallback;
import com.miberio.magnifier.viewmodel.BaseViewModel;
import com.scrat.app.selectorlibrary.ImageSelector;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.CustomMultipartEntity;
import com.yalantis.ucrop.UCrop;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;

import rx.Subscriber;
import rx.Subscription;

/**
 * 个人资料页的视图模型：昵称、手机、实名、银行卡、身份证照片的状态（绑定到 activity_profile），安全等级，
 * 以及头像的选取、裁剪与上传。
 */
public class ProfileViewModel extends BaseViewModel implements android.databinding.Observable {

    /**
     * The page must start the gallery picker and the camera with these codes and pass every
     * result, including UCrop's, to onActivityResult.
     */
    public static final int REQUEST_PICK_HEAD = 3001;
    public static final int REQUEST_CAMERA_HEAD = 3002;
    /**
     * This status value counts as verified, bound or approved in the real-name, bank card and
     * phone checks and in the security level.
     */
    private static final int STATUS_OK = 1;

    public final ObservableField<String> nickName = new ObservableField<>();
    public final ObservableField<String> phoneBindingStatus = new ObservableField<>();
    public final ObservableField<String> realNameBindingStatus = new ObservableField<>();
    public final ObservableField<String> bankCardBindingStatus = new ObservableField<>();
    public final ObservableField<String> identityString = new ObservableField<>();
    public final ObservableBoolean isOpenCash = new ObservableBoolean();
    /** 实名已认证：显示身份认证（证件照片）一行 */
    public final ObservableBoolean identityStatus = new ObservableBoolean();
    public final ObservableBoolean mShowOtherLL = new ObservableBoolean();
    /**
     * Low starts set, for the state before the real-name result arrives; updateSecurityLevel keeps
     * exactly one of the three flags set.
     */
    public final ObservableBoolean tvLowStatus = new ObservableBoolean(true);
    public final ObservableBoolean tvMidStatus = new ObservableBoolean();
    public final ObservableBoolean tvHighStatus = new ObservableBoolean();
    /** 证件照片审核状态：-1 未上传，0 审核中，1 已通过，2 未通过 */
    public int photoCheckStatus = -1;

    private final UploadResultCallback callback;
    private transient PropertyChangeRegistry callbacks;

    public ProfileViewModel(UploadResultCallback view) {
        super(view);
        this.callback = view;
    }

    public void setOpenCash(boolean openCash) {
        isOpenCash.set(openCash);
    }

    public void setShowOther(boolean showOther) {
        mShowOtherLL.set(showOther);
    }

    public void updateIdentityStatus(int status, Activity activity) {
        // The status is stored before the text is chosen so that updateSecurityLevel sees the new
        // value; -1 and any unknown status show the not-uploaded text.
        photoCheckStatus = status;
        switch (status) {
            case 0:
                identityString.set("审核中");
                break;
            case 1:
                identityString.set("已认证");
                break;
            case 2:
                identityString.set("未通过");
                break;
            default:
                identityString.set("未上传");
                break;
        }
        updateSecurityLevel();
    }

    /** 安全等级：手机已绑定为低，再实名为中，证件照片也通过为高 */
    private void updateSecurityLevel() {
        // An unverified real name gives low, a verified one with photo status 1 gives high, and a
        // verified one with any other photo status gives middle.
        boolean high = identityStatus.get() && photoCheckStatus == STATUS_OK;
        tvHighStatus.set(high);
        tvMidStatus.set(identityStatus.get() && !high);
        tvLowStatus.set(!identityStatus.get());
    }

    /**
     * Works like BaseViewModel.CodeSubscriber, except that apply decides success and writes fields
     * itself; a null response or a false apply reaches the view as onError() without a code.
     */
    private abstract class StatusSubscriber<T extends com.wenen.miberio.lib_xandroid.dto.XDTO> extends Subscriber<T> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            view.onError();
        }

        @Override
        public void onNext(T dto) {
            // apply runs before onResponse, so the bound fields are already updated when the view
            // reacts.
            if (dto != null && apply(dto)) {
                view.onResponse(dto);
            } else {
                view.onError();
            }
        }

        /** 把返回写进视图模型；返回失败时为 false */
        abstract boolean apply(T dto);
    }

    public Subscription requestIdentityStatus() {
        return request(HttpClient.Builder.create().checkIdentityPhoto(UserSession.getInstance().getToken()),
                new StatusSubscriber<DIdentityPhotoCheck>() {
                    @Override
                    boolean apply(DIdentityPhotoCheck dto) {
                        // This only checks the response; the photo status is not stored here and
                        // reaches photoCheckStatus only through updateIdentityStatus.
                        return dto.getCode() == 200 && dto.getData() != null;
                    }
                });
    }

    public Subscription requestRealNameStatus() {
        return request(HttpClient.Builder.create().checkUserName(UserSession.getInstance().getToken()),
                new StatusSubscriber<DCheckUserName>() {
                    @Override
                    boolean apply(DCheckUserName dto) {
                        if (dto.getCode() != 200 || dto.getData() == null) {
                            return false;
                        }
                        boolean verified = dto.getData().getStatus() == STATUS_OK;
                        realNameBindingStatus.set(verified ? dto.getData().getUserName() : "未认证");
                        // identityStatus feeds the security level, so the level is recomputed
                        // right after it changes.
                        identityStatus.set(verified);
                        updateSecurityLevel();
                        return true;
                    }
                });
    }

    public Subscription requestBankStatus() {
        return request(HttpClient.Builder.create().checkBankCard(UserSession.getInstance().getToken()),
                new StatusSubscriber<DCheckBankCard>() {
                    @Override
                    boolean apply(DCheckBankCard dto) {
                        if (dto.getCode() != 200 || dto.getData() == null) {
                            return false;
                        }
                        bankCardBindingStatus.set(dto.getData().getStatus() == STATUS_OK ? "已绑定" : "未绑定");
                        return true;
                    }
                });
    }

    public Subscription requestContactStatus() {
        return request(HttpClient.Builder.create().checkTele(UserSession.getInstance().getToken()),
                new StatusSubscriber<DCheckTele>() {
                    @Override
                    boolean apply(DCheckTele dto) {
                        if (dto.getCode() != 200 || dto.getData() == null) {
                            return false;
                        }
                        String tele = dto.getData().getTele();
                        // The number is masked only when it is bound and exactly 11 characters
                        // long: 12345678901 becomes 123****8901; otherwise the not-bound text
                        // shows.
                        phoneBindingStatus.set(dto.getData().getStatus() == STATUS_OK && tele != null && tele.length() == 11
                                ? tele.substring(0, 3) + "****" + tele.substring(7) : "未绑定");
                        return true;
                    }
                });
    }

    /**
     * 头像：选图或拍照后裁成正方形，裁好后上传；结果经 UploadResultCallback.onUploadResult 交给页面
     * （消息 data 中 value 为 "ok" 或 "fail"，url 为新头像地址）。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // A cancelled picker, camera or crop comes back without RESULT_OK or without data and is
        // ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_HEAD && !ImageSelector.getImagePaths(data).isEmpty()) {
            // Only the first selected path is cropped.
            crop(Uri.fromFile(new File(ImageSelector.getImagePaths(data).get(0))), activity);
        } else if (requestCode == REQUEST_CAMERA_HEAD && data.getData() != null) {
            crop(data.getData(), activity);
        } else if (requestCode == UCrop.REQUEST_CROP && UCrop.getOutput(data) != null) {
            // The crop result is the last step of the chain, and its output file is what gets
            // uploaded.
            upload(new File(UCrop.getOutput(data).getPath()));
        }
    }

    private void crop(Uri source, Activity activity) {
        // Every crop writes the same cache file, so each one replaces the last.
        Uri target = Uri.fromFile(new File(activity.getCacheDir(), "head_crop.jpg"));
        // UCrop starts its own activity and reports back to this activity under
        // UCrop.REQUEST_CROP; the result is square and at most 300 by 300.
        UCrop.of(source, target).withAspectRatio(1, 1).withMaxResultSize(300, 300).start(activity);
    }

    private void upload(final File image) {
        // The upload runs on a new thread because the request blocks, so onUploadResult is called
        // off the main thread and the page must switch threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                        @Override
                        public void onProgressChanged(long transferred) {
                        }
                    });
                    // The request is a multipart form with the session token and the cropped image
                    // as the file part.
                    entity.addPart("token", new StringBody(UserSession.getInstance().getToken()));
                    entity.addPart("image", new FileBody(image));
                    HttpPost post = new HttpPost(ApiConfig.buildUrl("/user/user/uploadHeadPicture"));
                    post.setEntity(entity);
                    HttpResponse httpResponse = client.execute(post);
                    // url stays null, meaning failure, unless the HTTP status is 200 and the
                    // parsed Response reports success; any exception also leaves it null.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        Response<String> response = new Gson().fromJson(EntityUtils.toString(httpResponse.getEntity()),
                                new TypeToken<Response<String>>() {
                                }.getType());
                        if (response != null && response.isSuccess()) {
                            url = response.getData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The connection manager is shut down in finally, so connections are released
                    // on success and failure alike.
                    client.getConnectionManager().shutdown();
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("value", url != null ? "ok" : "fail");
                bundle.putString("url", url);
                message.setData(bundle);
                // On failure the bundle carries fail with a null url, and the session's current
                // head picture path is passed in place of a new URL.
                callback.onUploadResult(message, url != null ? url : UserSession.getInstance().getHeadPicturePath());
            }
        }).start();
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        // This is the same lazily created registry as in AccountViewModel.
        synchronized (this) {
            if (callbacks == null) {
                callbacks = new PropertyChangeRegistry();
            }
        }
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (callbacks == null) {
                return;
            }
        }
        callbacks.remove(callback);
    }
}
