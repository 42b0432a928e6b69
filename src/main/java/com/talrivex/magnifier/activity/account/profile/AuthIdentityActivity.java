/*
 * Lets a user supply three photos (ID card front, ID card back and bank card front) and upload
 * them for identity review. Tapping a slot opens a popup that starts either the camera or a
 * gallery selector. The result comes back through onActivityResult, is cropped to 3:2 by UCrop,
 * re-encoded as JPEG into a new file, and its path is recorded for that slot. Once all three paths
 * are set, the confirm button hands them to UploadService, and a local broadcast receiver shows
 * upload progress and the final state. On creation the cached identity info is shown, then a fresh
 * check is requested whose response renders the review status again.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialcamera.MaterialCamera;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.presenter.IdentityPhotoChecker;
import com.talrivex.magnifier.service.UploadService;
import com.scrat.app.selectorlibrary.ImageSelector;
import com.squareup.picasso.Picasso;
import com.miberio.magnifier.utils.PhotoUtils;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.ViewUtil;
import com.miberio.magnifier.view.PhotoPickerPopup;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 认证信息
 */
public class AuthIdentityActivity extends BaseActivity implements View.OnClickListener, cn.bvin.lib.module.net.RequestListener {

    private static final String TAG = "AuthIdentityActivity";
    private static final String AVATAR_FILE_NAME = "SDB_AVATOR";
    /**
     * Camera request codes for the slots in the order front, back, bank. They differ from the 200x
     * pick codes, so handleActivityResult can tell the source of a result from its code alone.
     */
    private static int REQUEST_CAMERA_1 = 1001, REQUEST_CAMERA_2 = 1002, REQUEST_CAMERA_3 = 1003;
    /**
     * Gallery request codes. REQUEST_PICK_n and REQUEST_CAMERA_n are always set as a pair for the
     * same slot, which the crop fallback in handleActivityResult relies on.
     */
    private static int REQUEST_PICK_1 = 2001, REQUEST_PICK_2 = 2002, REQUEST_PICK_3 = 2003;
    /**
     * Codes for the slot whose popup was opened last, assigned together by showPickerPopup. Being
     * static, they are shared across instances; pickRequestCode is also saved to and restored from
     * instance state.
     */
    private static int pendingRequestCode, pickRequestCode;
    /**
     * Path of the latest JPEG written after a crop; it is copied into the matching slot's path
     * field right after being set.
     */
    private static String croppedPhotoPath;
    private PhotoPickerPopup photoPopup;

    /**
     * Last STATE value from the upload broadcasts, starting at 0. The value 200 lets back() finish
     * without the incomplete-upload warning.
     */
    private int uploadState;
    /**
     * Kept so that the success dialog can dismiss an open incomplete-upload dialog first.
     */
    private MessageDialog dialog;
    private ProgressBar progressBar;

    private ImageView frontImage;
    private ImageView backImage;
    private ImageView bankImage;
    private ImageView dropFront;
    private ImageView dropBack;
    private ImageView dropBank;
    private Button confirmButton;
    private TextView tipsText;
    private TextView hintText;
    private TextView bankNumText;
    private TextView nameText;
    private TextView idCardText;
    private File photoFile;
    /**
     * Slot that receives the next cropped image. It is chosen from the request code before
     * cropping starts and can be null after the activity is recreated.
     */
    private ImageView mCurrentImageView;
    /**
     * Local JPEG path per slot, where null means no photo has been picked. All three set enables
     * confirm; any one set triggers the warning on back.
     */
    private String localPhotoPathFront;
    private String localPhotoPathBack;
    private String localPhotoPathBank;
    /**
     * Created lazily by registerUploadReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver uploadProgressReceiver;
    private LinearLayout uploadBar;
    private TextView uploadStatusText;

    public static void launch(Context context) {

        Intent intent = new Intent(context, AuthIdentityActivity.class);
        context.startActivity(intent);
    }

    /**
     * Routes a successful result by request code. A gallery or camera result selects the target
     * slot and starts cropping; the crop result is decoded, saved and shown. The pick code is
     * tested first, then the camera code, then UCrop's code, and codes that match none of them are
     * ignored.
     */
    private void handleActivityResult(Intent data, int requestCode) {
        Bitmap bitmap = null;
        Log.e(TAG, "handlerActivityResult: " + requestCode);
        if (requestCode == pickRequestCode) {//相册选择图片

            // Any code other than the first two pick codes falls through to the bank slot.
            if (requestCode == REQUEST_PICK_1) {
                mCurrentImageView = frontImage;
            } else if (requestCode == REQUEST_PICK_2) {
                mCurrentImageView = backImage;
            } else {
                mCurrentImageView = bankImage;
            }

            if (data != null && !ImageSelector.getImagePaths(data).isEmpty()) {
                startCrop(Uri.parse("file://" + ImageSelector.getImagePaths(data).get(0)), this);
            } else {
                ToastUtil.show("图片选取失败");
            }

        } else if (pendingRequestCode == requestCode) {//相机拍照

            if (requestCode == REQUEST_CAMERA_1) {
                mCurrentImageView = frontImage;
            } else if (requestCode == REQUEST_CAMERA_2) {
                mCurrentImageView = backImage;
            } else {
                mCurrentImageView = bankImage;
            }
            // Without a URI in getData() nothing is cropped and the slot keeps its previous image.
            if (data != null && data.getData() != null) {
                startCrop(data.getData(), this);
            } else {
                ToastUtil.show("图片拍摄失败");
            }
        } else if (UCrop.REQUEST_CROP == requestCode) {//裁剪结束

            // With no data the bitmap stays null and the display block below is skipped.
            if (data != null) {
                try {
                    // UCrop always writes to the same cache file, so the result is copied into a
                    // fresh file to keep each slot's image separate.
                    photoFile = PhotoUtils.createPhotoFile();
                    croppedPhotoPath = photoFile.getAbsolutePath();
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), UCrop.getOutput(data));
                    FileOutputStream fos = new FileOutputStream(photoFile);
                    try {
                        // Re-encodes at JPEG quality 50. The stream is flushed only when compress
                        // reports success and is closed in every case by the finally block.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
            if (bitmap != null) {
                // After recreation mCurrentImageView is null, so the slot is derived from the
                // restored pickRequestCode, which names the same slot as the paired camera code.
                // Example: after tapping image2, pickRequestCode is 2002, which gives backImage.
                if (mCurrentImageView == null) {
                    mCurrentImageView = pickRequestCode == REQUEST_PICK_1 ? frontImage
                            : pickRequestCode == REQUEST_PICK_2 ? backImage : bankImage;
                }
                // A new photo hides any earlier failure notice and the progress bar.
                findViewById(R.id.auth_fail).setVisibility(View.GONE);
                uploadBar.setVisibility(View.GONE);
                setFitXY(mCurrentImageView);
                mCurrentImageView.setImageBitmap(bitmap);

                // The view id decides which path field receives the file, so the slots must keep
                // the ids image1 to image3.
                switch (mCurrentImageView.getId()) {
                    case R.id.image1:
                        localPhotoPathFront = croppedPhotoPath;
                        dropFront.setVisibility(View.VISIBLE);
                        break;
                    case R.id.image2:
                        localPhotoPathBack = croppedPhotoPath;
                        dropBack.setVisibility(View.VISIBLE);
                        break;
                    case R.id.image3:
                        localPhotoPathBank = croppedPhotoPath;
                        dropBank.setVisibility(View.VISIBLE);
                        break;
                }
                Log.e(TAG, "handlerActivityResult: mLocalPhotoPathA" + localPhotoPathFront +
                        "mLocalPhotoPathB" + localPhotoPathBack + "mLocalPhotoPathC" + localPhotoPathBank);
                updateSubmitButton();
            }
        }
    }

    /**
     * 开始裁剪
     */
    private void startCrop(Uri uri, Activity context) {
        // Crops to a 3:2 ratio capped at 1080 by 720 pixels and writes into a fixed cache file.
        // UCrop returns to onActivityResult with UCrop.REQUEST_CROP. A null URI does nothing.
        if (uri != null) {
            String destinationFileName = AVATAR_FILE_NAME;
            destinationFileName += ".jpg";
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(context.getCacheDir(), destinationFileName)));
            uCrop = uCrop.withAspectRatio(3, 2);
            uCrop = uCrop.withMaxResultSize(1080, 720);
            uCrop = uCrop.withOptions(new UCrop.Options());
            uCrop.start(context);
        }
    }

    private void setFitXY(ImageView view) {
        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * 显示认证信息
     */
    private void showAuthInfo(AuthIdentityInfo info) {
        // Remote image URLs are displayed in the slots but never fill the local path fields.
        // Status 0 locks the form as pending, 2 swaps in the failure notice and remark, and 1
        // shows success and hides the button. Any other status only loads the images, and null
        // info changes nothing.
        if (info != null) {
            if (!TextUtils.isEmpty(info.getImage1())) {
                setFitXY(frontImage);
                Picasso.with(this).load(info.getImage1()).into(frontImage);
            }

            if (!TextUtils.isEmpty(info.getImage2())) {
                setFitXY(backImage);
                Picasso.with(this).load(info.getImage2()).into(backImage);
            }

            if (!TextUtils.isEmpty(info.getImage3())) {
                setFitXY(bankImage);
                Picasso.with(this).load(info.getImage3()).into(bankImage);
            }

            int status = info.getStatus();
            if (status == 0) { // 认证中

                confirmButton.setText(R.string.pending_approval);
                confirmButton.setEnabled(false);
                hintText.setText(R.string.identity_already_upload_tip);
                hintText.setTextColor(getResources().getColor(R.color.color_text_2));
                hintText.setTextSize(16);
                hintText.setGravity(Gravity.CENTER_HORIZONTAL);
                // Slots become unclickable so no new photo can be chosen while review is pending.
                frontImage.setClickable(false);
                backImage.setClickable(false);
                bankImage.setClickable(false);
            } else if (2 == status) { // 认证失败
                hintText.setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.GONE);
                findViewById(R.id.container_text).setVisibility(View.GONE);
                findViewById(R.id.ll_info).setVisibility(View.GONE);
                findViewById(R.id.auth_fail).setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.identity_re_upload_tip);
                // Enabled even though no local photos exist; pressing it then takes the status-2
                // branch in onClick, which calls resetForm.
                confirmButton.setEnabled(true);
                tipsText.setText(info.getRemark());

            } else if (1 == status) {  // 认证成功
                hintText.setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.GONE);
                findViewById(R.id.container_text).setVisibility(View.GONE);
                findViewById(R.id.tv_auth_identity_success).setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the slot codes 1100, 1200 and 1300 to the matching camera and pick codes, then shows
     * the shared popup at the bottom. Any other value leaves the previous codes in place. The
     * popup is built once and its listeners are replaced on each call; they read the static codes
     * when tapped.
     */
    private void showPickerPopup(int requestCode) {
        if (photoPopup == null) {
            photoPopup = new PhotoPickerPopup(this);
            photoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        }

        switch (requestCode) {
            case 1100:
                pendingRequestCode = REQUEST_CAMERA_1;
                pickRequestCode = REQUEST_PICK_1;
                break;
            case 1200:
                pendingRequestCode = REQUEST_CAMERA_2;
                pickRequestCode = REQUEST_PICK_2;
                break;
            case 1300:
                pendingRequestCode = REQUEST_CAMERA_3;
                pickRequestCode = REQUEST_PICK_3;
                break;
            default:
                break;
        }

        photoPopup.setOnTakePhotoClickListener(new PhotoPickerPopup.OnOptionClickListener() {
            @Override
            public void onClick() {
                openCamera(pendingRequestCode);
            }
        });

        photoPopup.setOnPickPhotoClickListener(new PhotoPickerPopup.OnOptionClickListener() {
            @Override
            public void onClick() {
                ImageSelector.show(AuthIdentityActivity.this, pickRequestCode, 1);
            }
        });

        photoPopup.showAtLocation((View) findViewById(R.id.title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        photoPopup.setOutsideTouchable(false);
    }

    private void setFitCenter(ImageView view) {
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Warns only when a photo has been picked and the upload has not reported 200; otherwise it
     * closes at once.
     */
    private void back() {
        if (hasAnyPhoto() && uploadState != 200) {
            showIncompleteDialog();
        } else {
            finish();
        }
    }

    /**
     * Registration goes through LocalBroadcastManager, so only in-process broadcasts with this
     * action arrive. The null check means repeated confirm presses register it once.
     */
    private void registerUploadReceiver() {
        if (uploadProgressReceiver == null) {
            IntentFilter filter = new IntentFilter("com.magnifier.talrivex.action.relport_progress");
            uploadProgressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The three extras are checked independently, so one intent can set the total,
                    // the progress and the state together.
                    if (intent.hasExtra("TOTAL_LENGTH")) {
                        Log.e(TAG, "onReceive: 789");
                        long totalLength = intent.getLongExtra("TOTAL_LENGTH", 0);
                        if (uploadBar != null) {
                            uploadBar.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            // The total and progress are narrowed to int by the cast, so values
                            // above Integer.MAX_VALUE do not map onto the bar.
                            progressBar.setMax((int) totalLength);
                        }
                    }

                    if (intent.hasExtra("PROGRESS")) {
                        Log.e(TAG, "onReceive: 456");
                        long progress = intent.getLongExtra("PROGRESS", 0);
                        if (progressBar != null) {
                            progressBar.setProgress((int) progress);
                            // Success text appears when progress reaches the max, for example
                            // progress 5000 against max 5000.
                            if (progressBar.getProgress() == progressBar.getMax() && uploadStatusText != null) {
                                uploadStatusText.setText("上传成功");
                            }
                        }
                    }

                    if (intent.hasExtra("STATE")) {
                        Log.e(TAG, "onReceive: 123");
                        uploadState = intent.getIntExtra("STATE", 0);
                        // Any state other than 200 counts as not done, and its MESSAGE extra is
                        // shown as status text.
                        if (uploadState == 200) {
                            showUploadComplete();
                        } else {
                            if (uploadStatusText != null) {
                                uploadStatusText.setText(intent.getStringExtra("MESSAGE"));
                            }
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver, filter);
        }
    }

    /**
     * Closes the incomplete-upload dialog if one is showing, then shows a message whose button
     * finishes the activity.
     */
    private void showUploadComplete() {
        if (dialog != null) {
            dialog.dismiss();
        }

        new MessageDialog.Builder(this).showMessage(
                getString(R.string.upload_complete_message),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * The negative button discards the picked photos by finishing; the positive button keeps the
     * user on the screen.
     */
    private void showIncompleteDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setMessage(R.string.identity_auth_not_complete)
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void unregisterUploadReceiver() {
        // Nothing is registered unless confirm was pressed with all photos set, so this may do
        // nothing.
        if (uploadProgressReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadProgressReceiver);
        }
    }

    private void updateSubmitButton() {
        confirmButton.setEnabled(allPhotosSelected());
    }

    /**
     * True only when all three slots hold a local file; remote images from a previous submission
     * do not count.
     */
    private boolean allPhotosSelected() {
        return localPhotoPathFront != null && localPhotoPathBack != null && localPhotoPathBank != null;
    }

    /**
     * Restores the empty form after a failed review. Each slot gets its placeholder again, the
     * containers become visible, both notices are hidden, and the hint returns to its small red
     * style.
     */
    private void resetForm() {
        uploadBar.setVisibility(View.GONE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        findViewById(R.id.tv_auth_identity_success).setVisibility(View.GONE);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        findViewById(R.id.container_text).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
        dropFront.setVisibility(View.GONE);
        dropBack.setVisibility(View.GONE);
        dropBank.setVisibility(View.GONE);
        setFitCenter(frontImage);
        setFitCenter(backImage);
        setFitCenter(bankImage);
        frontImage.setImageResource(R.drawable.id_card_front_side);
        backImage.setImageResource(R.drawable.id_card_behind_side);
        bankImage.setImageResource(R.drawable.bank_card_front_side);

        confirmButton.setText(R.string.commit_certificate);

        // Leaves the button disabled unless all three local paths are already set.
        updateSubmitButton();
        hintText.setText(R.string.auth_identity_tip);
        hintText.setVisibility(View.VISIBLE);
        hintText.setTextColor(getResources().getColor(R.color.color_red));
        hintText.setTextSize(12);
        hintText.setGravity(Gravity.LEFT);

    }

    private boolean hasAnyPhoto() {
        return localPhotoPathFront != null
                || localPhotoPathBack != null
                || localPhotoPathBank != null;
    }

    /**
     * Resets the front slot to its placeholder, clears its path and rechecks the button. The drop
     * icon goes INVISIBLE, so it keeps its layout space.
     */
    private void clearFrontPhoto() {
        setFitCenter(frontImage);
        frontImage.setImageResource(R.drawable.id_card_front_side);
        dropFront.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        localPhotoPathFront = null;
        updateSubmitButton();
    }

    private void clearBackPhoto() {
        setFitCenter(backImage);
        backImage.setImageResource(R.drawable.id_card_behind_side);
        dropBack.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        localPhotoPathBack = null;
        updateSubmitButton();
    }

    private void clearBankPhoto() {
        setFitCenter(bankImage);
        bankImage.setImageResource(R.drawable.bank_card_front_side);
        dropBank.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        localPhotoPathBank = null;
        updateSubmitButton();
    }

    /**
     * Saves camera output in QHTCamera on external storage when write permission is granted;
     * otherwise saveDir receives null. The request code returns through onActivityResult.
     */
    public void openCamera(int requestCode) {
        File path = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            path = new File(Environment.getExternalStorageDirectory(), "QHTCamera");
            path.mkdirs();
        }
        new MaterialCamera(this).saveDir(path).allowRetry(true).autoSubmit(true).defaultToFrontFacing(false).stillShot().start(requestCode);
    }

    /**
     * A null data payload leaves the screen unchanged, because showAuthInfo ignores null.
     */
    public void handleAuthResponse(Response<AuthIdentityInfo> response) {
        super.onRequestSuccess(response);
        ProgressDialog.dismissProgress();
        showAuthInfo(response.getData());
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View layout) {
        super.initViews(layout);
        ((TitleBar) findViewById(R.id.title_bar)).setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                back();
            }
        });

        uploadStatusText = (TextView) findViewById(R.id.upload_status);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ViewUtil.setProgressColor(progressBar, Color.GREEN);
        uploadBar = (LinearLayout) findViewById(R.id.upload_bar);
        frontImage = (ImageView) findViewById(R.id.image1);
        backImage = (ImageView) findViewById(R.id.image2);
        bankImage = (ImageView) findViewById(R.id.image3);

        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        bankImage.setOnClickListener(this);

        dropFront = (ImageView) findViewById(R.id.drop1);
        dropBack = (ImageView) findViewById(R.id.drop2);
        dropBank = (ImageView) findViewById(R.id.drop3);

        dropFront.setOnClickListener(this);
        dropBack.setOnClickListener(this);
        dropBank.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.text1);
        idCardText = (TextView) findViewById(R.id.text2);

        // Name, ID number and bank number come from checks cached in UserSession; a missing check
        // leaves those fields as the layout defines them.
        CheckUsername usernameCheck = UserSession.getInstance().getUsernameCheck();
        if (usernameCheck != null) {
            nameText.setText(usernameCheck.getUserName());
            idCardText.setText(usernameCheck.getIdCardNum());
        }

        bankNumText = (TextView) findViewById(R.id.text3);

        CheckBankCard bankCardCheck = UserSession.getInstance().getBankCardCheck();
        if (bankCardCheck != null) {
            bankNumText.setText(bankCardCheck.getBankNum());
        }

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        hintText = (TextView) findViewById(R.id.tv_hint);

        // Shows cached info first; the check started in onCreate later renders again through
        // handleAuthResponse.
        showAuthInfo(UserSession.getInstance().getIdentityInfo());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped, so the slot keeps its previous image.
        if (resultCode == RESULT_OK) {
            handleActivityResult(data, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image1:
                showPickerPopup(1100);
                break;
            case R.id.image2:
                showPickerPopup(1200);
                break;
            case R.id.image3:
                showPickerPopup(1300);
                break;
            case R.id.confirm:
                if (allPhotosSelected()) {
                    // Drop icons are hidden so slots cannot be cleared during upload. The receiver
                    // is registered before the service starts.
                    dropFront.setVisibility(View.INVISIBLE);
                    dropBack.setVisibility(View.INVISIBLE);
                    dropBank.setVisibility(View.INVISIBLE);
                    registerUploadReceiver();
                    UploadService.startUpload(this, localPhotoPathFront, localPhotoPathBack, localPhotoPathBank);
                } else {
                    // Without all photos, a failed review status resets the form for re-upload,
                    // and any other status asks for photos. With no cached info nothing happens.
                    AuthIdentityInfo identityInfo = UserSession.getInstance().getIdentityInfo();
                    if (identityInfo != null) {
                        if (2 == identityInfo.getStatus()) {
                            resetForm();
                        } else {
                            ToastUtil.show("请选择照片");
                        }
                    }
                }
                break;
            case R.id.drop1:
                clearFrontPhoto();
                break;
            case R.id.drop2:
                clearBackPhoto();
                break;
            case R.id.drop3:
                clearBankPhoto();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the last gallery code so a crop result arriving after recreation still finds
        // its slot.
        if (savedInstanceState != null) {
            pickRequestCode = savedInstanceState.getInt("pickRequestCode", pickRequestCode);
        }
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_auth_identity);
        // The check reports to this activity, driving onRequestStart, onRequestSuccess and
        // onRequestFailure.
        if (UserSession.getInstance().isLoggedIn()) {
            new IdentityPhotoChecker(UserSession.getInstance().getToken()).check(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pickRequestCode", pickRequestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUploadReceiver();
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgress();
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        ProgressDialog.showProgress(this);
    }

    @Override
    public void onRequestSuccess(Object response) {
        // Unchecked cast: every success delivered here is treated as the identity check response.
        handleAuthResponse((Response<AuthIdentityInfo>) response);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }


}
