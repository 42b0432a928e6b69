package com.scrat.app.selectorlibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the scrat image selector library (not served by any registry): the pictures are
 * picked with the system's picker; the chosen files' paths come back in the result.
 */
public class ImageSelector {

    public static final String EXTRA_IMAGE_PATHS = "image_paths";

    public static void show(Activity activity, int requestCode, int maxCount) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked files' paths: the selector's own list, else the picker's file Uris. */
    public static List<String> getImagePaths(Intent data) {
        ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_IMAGE_PATHS);
        if (paths != null) {
            return paths;
        }
        paths = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                addPath(paths, data.getClipData().getItemAt(i).getUri());
            }
        } else {
            addPath(paths, data.getData());
        }
        return paths;
    }

    private static void addPath(List<String> paths, Uri uri) {
        if (uri != null && uri.getPath() != null) {
            paths.add(uri.getPath());
        }
    }
}
