package com.umeng.soexample;

public final class R {

    public static final class drawable {
        public static final int umeng_socialize_qq = 2130838527;
        public static final int umeng_socialize_qzone = 2130838528;
        public static final int umeng_socialize_wechat = 2130838529;
        public static final int umeng_socialize_wxcircle = 2130838530;
    }

    public static final class color {
        public static final int umeng_bg_color = 2131493205;
        public static final int umeng_btn_bg_color = 2131493206;
        public static final int umeng_btn_text_color = 2131493207;
        public static final int umeng_item_text_color = 2131493208;
        public static final int umeng_title_color = 2131493225;
        public static final int umeng_socialize_color_group = 2131493209;
        public static final int umeng_socialize_edit_bg = 2131493212;
        public static final int umeng_socialize_text_share_content = 2131493219;
        public static final int umeng_socialize_text_time = 2131493220;
        public static final int umeng_socialize_text_title = 2131493221;
        public static final int umeng_socialize_comments_bg = 2131493210;
        public static final int umeng_socialize_text_ucenter = 2131493222;
        public static final int umeng_socialize_ucenter_bg = 2131493223;
        public static final int umeng_socialize_text_friends_list = 2131493218;
        public static final int umeng_socialize_web_bg = 2131493224;
        public static final int umeng_socialize_list_item_bgcolor = 2131493214;
        public static final int umeng_socialize_list_item_textcolor = 2131493215;
        public static final int umeng_socialize_grid_divider_line = 2131493213;
        public static final int umeng_socialize_divider = 2131493211;
        public static final int umeng_socialize_shareactivity = 2131493216;
        public static final int umeng_socialize_shareactivitydefault = 2131493217;
    }

    public static final class dimen {
        public static final int umeng_socialize_pad_window_height = 2131166227;
        public static final int umeng_socialize_pad_window_width = 2131166228;
        public static final int alphabet_size = 2131166014;
    }

    public static final class id {
        public static final int socialize_image_view = 2131625614;
        public static final int socialize_text_view = 2131625615;
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2130969013;
    }

    public static final class string {
        public static final int umeng_example_home_btn_plus = 2131231716;
        public static final int umeng_socialize_cancel_btn_str = 2131231717;
        public static final int umeng_socialize_content_hint = 2131231718;
        public static final int umeng_socialize_female = 2131231719;
        public static final int umeng_socialize_mail = 2131231720;
        public static final int umeng_socialize_male = 2131231721;
        public static final int umeng_socialize_send_btn_str = 2131231722;
        public static final int umeng_socialize_share = 2131231723;
        public static final int umeng_socialize_sina = 2131231724;
        public static final int umeng_socialize_sms = 2131231725;
        public static final int umeng_socialize_text_alipay_key = 2131231727;
        public static final int umeng_socialize_text_douban_key = 2131231729;
        public static final int umeng_socialize_text_evernote_key = 2131231731;
        public static final int umeng_socialize_text_facebook_key = 2131231732;
        public static final int umeng_socialize_text_kakao_key = 2131231738;
        public static final int umeng_socialize_text_qq_key = 2131231745;
        public static final int umeng_socialize_text_qq_zone_key = 2131231746;
        public static final int umeng_socialize_text_renren_key = 2131231747;
        public static final int umeng_socialize_text_sina_key = 2131231748;
        public static final int umeng_socialize_text_tencent_key = 2131231749;
        public static final int umeng_socialize_text_tumblr_key = 2131231750;
        public static final int umeng_socialize_text_twitter_key = 2131231751;
        public static final int umeng_socialize_text_vkontakte_key = 2131231752;
        public static final int umeng_socialize_text_weixin_circle_key = 2131231754;
        public static final int umeng_socialize_text_weixin_fav_key = 2131231755;
        public static final int umeng_socialize_text_weixin_key = 2131231756;
        public static final int umeng_socialize_text_yixin_key = 2131231760;
        public static final int umeng_socialize_text_yixincircle_key = 2131231761;
        public static final int umeng_socialize_text_ydnote_key = 2131231759;
        public static final int umeng_socialize_text_waitting_share = 2131231753;
        public static final int umeng_socialize_text_flickr_key = 2131231734;
        public static final int umeng_socialize_text_foursquare_key = 2131231735;
        public static final int umeng_socialize_text_pocket_key = 2131231744;
        public static final int umeng_socialize_text_pinterest_key = 2131231743;
        public static final int umeng_socialize_text_linkedin_key = 2131231741;
        public static final int umeng_socialize_text_instagram_key = 2131231737;
        public static final int umeng_socialize_text_wenxin_fav = 2131231757;
        public static final int umeng_socialize_text_add_custom_platform = 2131231726;
        public static final int umeng_socialize_text_dropbox_key = 2131231730;
        public static final int umeng_socialize_text_more_key = 2131231742;
        public static final int umeng_socialize_text_facebookmessager_key = 2131231733;
        public static final int umeng_socialize_text_line_key = 2131231740;
        public static final int umeng_socialize_text_whatsapp_key = 2131231758;
        public static final int umeng_socialize_text_laiwangdynamic_key = 2131231739;
        public static final int umeng_socialize_text_googleplus_key = 2131231736;
        public static final int umeng_socialize_text_dingding_key = 2131231728;
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131296640;
        public static final int Theme_UMDialog = 2131296641;
        public static final int umeng_socialize_popup_dialog = 2131296759;
        public static final int umeng_socialize_list_item = 2131296758;
        public static final int umeng_socialize_action_bar_itemlayout = 2131296755;
        public static final int umeng_socialize_action_bar_item_im = 2131296753;
        public static final int umeng_socialize_action_bar_item_tv = 2131296754;
        public static final int umeng_socialize_divider = 2131296756;
        public static final int umeng_socialize_edit_padding = 2131296757;
        public static final int ACPLDialog = 2131296421;
    }
}
