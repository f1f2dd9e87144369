package com.facebook.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int circleCrop = 2130771974;
        public static final int imageAspectRatio = 2130771973;
        public static final int imageAspectRatioAdjust = 2130771972;
        public static final int layoutManager = 2130771975;
        public static final int reverseLayout = 2130771977;
        public static final int spanCount = 2130771976;
        public static final int stackFromEnd = 2130771978;
    }
    public static final class anim {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361809;
    }
    public static final class drawable {
        public static final int cta_btn_bg = 2130837778;
        public static final int interstitial_video_text_bg = 2130837889;
        public static final int learn_more_bg = 2130837943;
        public static final int play_btn_bg = 2130838405;
    }
    public static final class id {
        public static final int adjust_height = 2131558405;
        public static final int adjust_width = 2131558406;
        public static final int image = 2131558492;
        public static final int item_touch_helper_previous_elevation = 2131558400;
        public static final int none = 2131558407;
        public static final int time = 2131558499;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131623936;
    }
    public static final class layout {
    }
    public static final class mipmap {
        public static final int ic_ad_choices = 2130903040;
    }
    public static final class string {
        public static final int accept = 2131230754;
        public static final int com_facebook_ads_learn_more = 2131230751;
        public static final int com_facebook_skip_ad = 2131230752;
        public static final int com_facebook_skip_ad_in = 2131230753;
        public static final int common_google_play_services_unknown_issue = 2131230739;
        public static final int create_calendar_message = 2131231101;
        public static final int create_calendar_title = 2131231102;
        public static final int decline = 2131231103;
        public static final int store_picture_message = 2131231131;
        public static final int store_picture_title = 2131231132;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131427341;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = new int[] { 2130771968, 2130771969, 2130771970 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[] { 2130771972, 2130771973, 2130771974 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] RecyclerView = new int[] { 16842948, 16842993, 2130771975, 2130771976, 2130771977, 2130771978 };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
