/*
 * Shares a web link through the Umeng social SDK from one lazily created ShareUtil, which callers
 * configure with setShare and setWithMediaResId. The activity passed to the latest getInstance
 * call is kept in a static field and used for the share board, resource colours, the thumbnail and
 * every toast, so getInstance must come before any other call. openShareBoard shows a board
 * limited to QQ, QZONE, WEIXIN and WEIXIN_CIRCLE. A tap there goes into shareToShareMedia with a
 * CustomShareListener; that method builds a UMWeb from the stored fields, and the listener reports
 * the outcome as a short toast per platform.
 */
package com.umeng.soexample;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareUtil {
    public static String DEAFULT_TITLE;
    public static String DEAFULT_CONTENT;
    /**
     * Static so that CustomShareListener, which holds no reference to the instance, can reach it;
     * each getInstance call replaces it.
     */
    private static Activity sContext;
    /**
     * Created by the first getInstance call; later calls return the same object with whatever
     * fields it already holds.
     */
    private static ShareUtil sInstance;
    private String mContent;
    private String mTargetUrl;
    private String mTitle;
    /**
     * Zero means no thumbnail; any other value is passed to UMImage as a resource id.
     */
    private int withMediaResId;

    static {
        // Assigned once when the class loads; the fields are public and not final, so callers can
        // replace them.
        DEAFULT_TITLE = "\u4e0b\u8f7d\u5373\u9001168\u5143\u4f18\u60e0\u5238   \u8fd8\u67091000\u5143\u7ea2\u5305\u7b49\u4f60\u9886\uff01";
        DEAFULT_CONTENT = "23\u5c0f\u65f6\u4ea4\u6613\uff0c\u76c8\u5229\u53ef\u968f\u65f6\u63d0\u73b0\uff01";
    }

    public ShareUtil() {
        this.withMediaResId = 0;
    }

    /**
     * Stores the activity before returning the shared instance, so the activity given last is used
     * for all later work.
     */
    public static ShareUtil getInstance(Activity context) {
        sContext = context;
        if (sInstance == null) {
            sInstance = new ShareUtil();
        }
        return sInstance;
    }

    /**
     * Builds a fresh board style on each call, reading five colours from the current sContext
     * resources, and hides the page indicator.
     */
    private ShareBoardConfig getShareBoardConfig() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setTitleTextColor(sContext.getResources().getColor(R.color.umeng_title_color));
        config.setShareboardBackgroundColor(sContext.getResources().getColor(R.color.umeng_bg_color));
        config.setCancelButtonTextColor(sContext.getResources().getColor(R.color.umeng_btn_text_color));
        config.setCancelButtonBackground(sContext.getResources().getColor(R.color.umeng_btn_bg_color));
        config.setMenuItemTextColor(sContext.getResources().getColor(R.color.umeng_item_text_color));
        config.setTitleText("\u5206\u4eab\u81f3");
        config.setCancelButtonText("取消");
        config.setIndicatorVisibility(false);
        return config;
    }

    public void openShareBoard() {
        // Posting to the UI thread lets callers invoke this from any thread; the board and its
        // style are built only when the runnable runs.
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareAction(ShareUtil.sContext).setDisplayList(new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE}).setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The share reads title, content, URL and thumbnail at tap time, so a
                        // setShare made after the board opens still changes what gets shared.
                        ShareUtil.this.shareToShareMedia(share_media, new CustomShareListener());
                    }
                }).open(ShareUtil.this.getShareBoardConfig());
            }
        });
    }

    /**
     * Returns this so it chains with setWithMediaResId; null or empty values are allowed, and the
     * matching part is then left out of the share.
     */
    public ShareUtil setShare(String title, String content, String targetUrl) {
        this.mTitle = title;
        this.mContent = content;
        this.mTargetUrl = targetUrl;
        return this;
    }

    public ShareUtil setWithMediaResId(int withMediaResId) {
        this.withMediaResId = withMediaResId;
        return this;
    }

    public void shareToShareMedia(final SHARE_MEDIA share_media, final UMShareListener listener) {
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fields are read inside this UI-thread runnable, when it runs, not at the
                // moment shareToShareMedia is called.
                ShareAction shareAction = new ShareAction(ShareUtil.sContext);
                shareAction.setPlatform(share_media);
                shareAction.setCallback(listener);
                UMWeb mediaWeb = null;
                // A UMWeb exists only with a non-empty URL; without one, content, title and
                // thumbnail are ignored and share runs with no media attached.
                if (!TextUtils.isEmpty(ShareUtil.this.mTargetUrl)) {
                    mediaWeb = new UMWeb(ShareUtil.this.mTargetUrl);
                }
                if (!TextUtils.isEmpty(ShareUtil.this.mContent) && mediaWeb != null) {
                    mediaWeb.setDescription(ShareUtil.this.mContent);
                }
                if (!TextUtils.isEmpty(ShareUtil.this.mTitle) && mediaWeb != null) {
                    mediaWeb.setTitle(ShareUtil.this.mTitle);
                }
                // The thumbnail also needs a non-empty title. Example: setShare("", "c", "u") with
                // resource id 5 shares a link with description c, no title and no thumbnail.
                if (!TextUtils.isEmpty(ShareUtil.this.mTitle) && mediaWeb != null && ShareUtil.this.withMediaResId != 0) {
                    mediaWeb.setThumb(new UMImage(ShareUtil.sContext, ShareUtil.this.withMediaResId));
                }
                if (mediaWeb != null) {
                    shareAction.withMedia(mediaWeb);
                }
                shareAction.share();
            }
        });
    }

    /**
     * Each callback branches on the platform and shows a toast through sContext; the duration 0 is
     * Toast.LENGTH_SHORT.
     */
    private static class CustomShareListener implements UMShareListener {
        private CustomShareListener() {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // WEIXIN_FAVORITE is matched by enum name rather than by constant; the thirteen
            // platforms in the next branch get no toast at all.
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(ShareUtil.sContext, share_media + " \u6536\u85cf\u6210\u529f\u5566", 0).show();
            } else if (share_media == SHARE_MEDIA.MORE || share_media == SHARE_MEDIA.SMS || share_media == SHARE_MEDIA.EMAIL || share_media == SHARE_MEDIA.FLICKR || share_media == SHARE_MEDIA.FOURSQUARE || share_media == SHARE_MEDIA.TUMBLR || share_media == SHARE_MEDIA.POCKET || share_media == SHARE_MEDIA.PINTEREST || share_media == SHARE_MEDIA.LINKEDIN || share_media == SHARE_MEDIA.INSTAGRAM || share_media == SHARE_MEDIA.GOOGLEPLUS || share_media == SHARE_MEDIA.YNOTE || share_media == SHARE_MEDIA.EVERNOTE) {
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                Toast.makeText(ShareUtil.sContext, "\u5fae\u4fe1 \u5206\u4eab\u6210\u529f\u5566", 0).show();
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Toast.makeText(ShareUtil.sContext, "\u670b\u53cb\u5708 \u5206\u4eab\u6210\u529f\u5566", 0).show();
            } else if (share_media == SHARE_MEDIA.QQ) {
                Toast.makeText(ShareUtil.sContext, " QQ \u5206\u4eab\u6210\u529f\u5566", 0).show();
            } else if (share_media == SHARE_MEDIA.QZONE) {
                Toast.makeText(ShareUtil.sContext, "QQ\u7a7a\u95f4 \u5206\u4eab\u6210\u529f\u5566", 0).show();
            } else {
                // Any platform not named above, for example one passed straight to
                // shareToShareMedia, gets a generic toast that starts with the platform's name.
                Toast.makeText(ShareUtil.sContext, share_media + " \u5206\u4eab\u6210\u529f\u5566", 0).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The same thirteen platforms as in onResult are skipped entirely, including the log
            // call below.
            if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS && share_media != SHARE_MEDIA.EMAIL && share_media != SHARE_MEDIA.FLICKR && share_media != SHARE_MEDIA.FOURSQUARE && share_media != SHARE_MEDIA.TUMBLR && share_media != SHARE_MEDIA.POCKET && share_media != SHARE_MEDIA.PINTEREST && share_media != SHARE_MEDIA.LINKEDIN && share_media != SHARE_MEDIA.INSTAGRAM && share_media != SHARE_MEDIA.GOOGLEPLUS && share_media != SHARE_MEDIA.YNOTE && share_media != SHARE_MEDIA.EVERNOTE) {
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    Toast.makeText(ShareUtil.sContext, "\u5fae\u4fe1 \u5206\u4eab\u5931\u8d25\u5566", 0).show();
                } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    Toast.makeText(ShareUtil.sContext, "\u670b\u53cb\u5708 \u5206\u4eab\u5931\u8d25\u5566", 0).show();
                } else if (share_media == SHARE_MEDIA.QQ) {
                    Toast.makeText(ShareUtil.sContext, " QQ \u5206\u4eab\u5931\u8d25\u5566", 0).show();
                } else if (share_media == SHARE_MEDIA.QZONE) {
                    Toast.makeText(ShareUtil.sContext, "QQ\u7a7a\u95f4 \u5206\u4eab\u5931\u8d25\u5566", 0).show();
                } else {
                    Toast.makeText(ShareUtil.sContext, share_media + " \u5206\u4eab\u5931\u8d25\u5566", 0).show();
                }
                // The cause goes to the debug log under tag throw only when the SDK supplies one.
                if (throwable != null) {
                    Log.d("throw", "throw:" + throwable.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Unlike the other callbacks, onCancel shows a toast for every platform; WEIXIN uses a
            // plain literal and the rest go through the same chain as in onError.
            if (share_media != SHARE_MEDIA.WEIXIN) {
                if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    Toast.makeText(ShareUtil.sContext, "\u670b\u53cb\u5708 \u5206\u4eab\u53d6\u6d88\u4e86", 0).show();
                } else if (share_media == SHARE_MEDIA.QQ) {
                    Toast.makeText(ShareUtil.sContext, " QQ \u5206\u4eab\u53d6\u6d88\u4e86", 0).show();
                } else if (share_media == SHARE_MEDIA.QZONE) {
                    Toast.makeText(ShareUtil.sContext, "QQ\u7a7a\u95f4 \u5206\u4eab\u53d6\u6d88\u4e86", 0).show();
                } else {
                    Toast.makeText(ShareUtil.sContext, share_media + " \u5206\u4eab\u53d6\u6d88\u4e86", 0).show();
                }
            } else {
                Toast.makeText(ShareUtil.sContext, "微信 分享取消了", 0).show();
            }
        }

        /**
         * Nothing happens when sharing starts.
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    }
}
