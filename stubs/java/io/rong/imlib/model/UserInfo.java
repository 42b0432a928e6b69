package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for RongCloud's io.rong.imlib.model.UserInfo (not served by any Maven registry): the
 * IM user's id, display name and portrait, which no chat screen shows here.
 */
public class UserInfo {

    public UserInfo(String userId, String name, Uri portraitUri) {
    }
}
