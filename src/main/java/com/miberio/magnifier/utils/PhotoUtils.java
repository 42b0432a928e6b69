/*
 * Creates a new empty JPEG file in the app's pictures folder for a photo to be written into.
 */
package com.miberio.magnifier.utils;

import android.content.Context;
import android.os.Environment;

import com.talrivex.magnifier.App;

import java.io.File;
import java.io.IOException;

public final class PhotoUtils {

    private PhotoUtils() {
    }

    /**
     * 在应用的图片目录(没有外部存储时用内部目录)新建一个空的 jpg 文件，每次文件名不同
     */
    public static File createPhotoFile() throws IOException {
        Context context = App.getAppContext();
        // getExternalFilesDir returns null when external storage is not available, so the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // A directory that cannot be created raises IOException instead of letting createTempFile
        // fail later.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // createTempFile adds a generated part between "IMG_" and ".jpg" and creates the file on
        // disk, so each call returns a new file.
        return File.createTempFile("IMG_", ".jpg", dir);
    }
}
