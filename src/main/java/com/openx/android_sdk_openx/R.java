package com.openx.android_sdk_openx;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int buttonSize = 2130771979;
        public static final int circleCrop = 2130771974;
        public static final int colorScheme = 2130771980;
        public static final int imageAspectRatio = 2130771973;
        public static final int imageAspectRatioAdjust = 2130771972;
        public static final int scopeUris = 2130771981;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 2131492871;
        public static final int common_google_signin_btn_text_dark = 2131492891;
        public static final int common_google_signin_btn_text_dark_default = 2131492872;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492873;
        public static final int common_google_signin_btn_text_dark_focused = 2131492874;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492875;
        public static final int common_google_signin_btn_text_light = 2131492892;
        public static final int common_google_signin_btn_text_light_default = 2131492876;
        public static final int common_google_signin_btn_text_light_disabled = 2131492877;
        public static final int common_google_signin_btn_text_light_focused = 2131492878;
        public static final int common_google_signin_btn_text_light_pressed = 2131492879;
        public static final int common_plus_signin_btn_text_dark = 2131492893;
        public static final int common_plus_signin_btn_text_dark_default = 2131492880;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131492881;
        public static final int common_plus_signin_btn_text_dark_focused = 2131492882;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131492883;
        public static final int common_plus_signin_btn_text_light = 2131492894;
        public static final int common_plus_signin_btn_text_light_default = 2131492884;
        public static final int common_plus_signin_btn_text_light_disabled = 2131492885;
        public static final int common_plus_signin_btn_text_light_focused = 2131492886;
        public static final int common_plus_signin_btn_text_light_pressed = 2131492887;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837664;
        public static final int common_google_signin_btn_icon_dark = 2130837665;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837666;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837667;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837668;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837669;
        public static final int common_google_signin_btn_icon_light = 2130837670;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837671;
        public static final int common_google_signin_btn_icon_light_focused = 2130837672;
        public static final int common_google_signin_btn_icon_light_normal = 2130837673;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837674;
        public static final int common_google_signin_btn_text_dark = 2130837675;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837676;
        public static final int common_google_signin_btn_text_dark_focused = 2130837677;
        public static final int common_google_signin_btn_text_dark_normal = 2130837678;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837679;
        public static final int common_google_signin_btn_text_light = 2130837680;
        public static final int common_google_signin_btn_text_light_disabled = 2130837681;
        public static final int common_google_signin_btn_text_light_focused = 2130837682;
        public static final int common_google_signin_btn_text_light_normal = 2130837683;
        public static final int common_google_signin_btn_text_light_pressed = 2130837684;
        public static final int common_ic_googleplayservices = 2130837685;
        public static final int common_plus_signin_btn_icon_dark = 2130837686;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837687;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837688;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837689;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837690;
        public static final int common_plus_signin_btn_icon_light = 2130837691;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837692;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837693;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837694;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837695;
        public static final int common_plus_signin_btn_text_dark = 2130837696;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837697;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837698;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837699;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837700;
        public static final int common_plus_signin_btn_text_light = 2130837701;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837702;
        public static final int common_plus_signin_btn_text_light_focused = 2130837703;
        public static final int common_plus_signin_btn_text_light_normal = 2130837704;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837705;
    }
    public static final class id {
        public static final int adjust_height = 2131558405;
        public static final int adjust_width = 2131558406;
        public static final int auto = 2131558411;
        public static final int dark = 2131558412;
        public static final int icon_only = 2131558408;
        public static final int light = 2131558413;
        public static final int none = 2131558407;
        public static final int standard = 2131558409;
        public static final int wide = 2131558410;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131623936;
    }
    public static final class string {
        public static final int accept = 2131230754;
        public static final int app_name = 2131230765;
        public static final int common_google_play_services_api_unavailable_text = 2131230720;
        public static final int common_google_play_services_enable_button = 2131230721;
        public static final int common_google_play_services_enable_text = 2131230722;
        public static final int common_google_play_services_enable_title = 2131230723;
        public static final int common_google_play_services_install_button = 2131230724;
        public static final int common_google_play_services_install_text_phone = 2131230725;
        public static final int common_google_play_services_install_text_tablet = 2131230726;
        public static final int common_google_play_services_install_title = 2131230727;
        public static final int common_google_play_services_invalid_account_text = 2131230728;
        public static final int common_google_play_services_invalid_account_title = 2131230729;
        public static final int common_google_play_services_network_error_text = 2131230730;
        public static final int common_google_play_services_network_error_title = 2131230731;
        public static final int common_google_play_services_notification_ticker = 2131230732;
        public static final int common_google_play_services_resolution_required_text = 2131230733;
        public static final int common_google_play_services_resolution_required_title = 2131230734;
        public static final int common_google_play_services_restricted_profile_text = 2131230735;
        public static final int common_google_play_services_restricted_profile_title = 2131230736;
        public static final int common_google_play_services_sign_in_failed_text = 2131230737;
        public static final int common_google_play_services_sign_in_failed_title = 2131230738;
        public static final int common_google_play_services_unknown_issue = 2131230739;
        public static final int common_google_play_services_unsupported_text = 2131230740;
        public static final int common_google_play_services_unsupported_title = 2131230741;
        public static final int common_google_play_services_update_button = 2131230742;
        public static final int common_google_play_services_update_text = 2131230743;
        public static final int common_google_play_services_update_title = 2131230744;
        public static final int common_google_play_services_updating_text = 2131230745;
        public static final int common_google_play_services_updating_title = 2131230746;
        public static final int common_google_play_services_wear_update_text = 2131230747;
        public static final int common_open_on_phone = 2131230748;
        public static final int common_signin_button_text = 2131230749;
        public static final int common_signin_button_text_long = 2131230750;
        public static final int create_calendar_message = 2131231101;
        public static final int create_calendar_title = 2131231102;
        public static final int decline = 2131231103;
        public static final int store_picture_message = 2131231131;
        public static final int store_picture_title = 2131231132;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427332;
        public static final int OpenX_Video_Dialog = 2131427340;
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
        public static final int[] SignInButton = new int[] { 2130771979, 2130771980, 2130771981 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
