package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for com.afollestad:material-camera (not served by any registry): a still shot is
 * taken by the system camera app, saved into the given directory when there is one; the result
 * comes back to the activity's onActivityResult with the picture's Uri as data.
 */
public class MaterialCamera {

    private final Activity activity;
    private File saveDir;
    private boolean allowRetry;
    private boolean autoSubmit;
    private boolean defaultToFrontFacing;
    private boolean stillShot;

    public MaterialCamera(Activity activity) {
        this.activity = activity;
    }

    public MaterialCamera saveDir(File dir) {
        this.saveDir = dir;
        return this;
    }

    public MaterialCamera allowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    public MaterialCamera autoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
        return this;
    }

    public MaterialCamera defaultToFrontFacing(boolean frontFacing) {
        this.defaultToFrontFacing = frontFacing;
        return this;
    }

    public MaterialCamera stillShot() {
        this.stillShot = true;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(stillShot ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        if (saveDir != null) {
            File out = new File(saveDir, "IMG_" + System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        }
        if (defaultToFrontFacing) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
