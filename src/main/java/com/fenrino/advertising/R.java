package com.fenrino.advertising;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int buttonSize = 0x7f01000b;
        public static final int circleCrop = 0x7f010006;
        public static final int colorScheme = 0x7f01000c;
        public static final int imageAspectRatio = 0x7f010005;
        public static final int imageAspectRatioAdjust = 0x7f010004;
        public static final int scopeUris = 0x7f01000d;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0c0007;
        public static final int common_google_signin_btn_text_dark = 0x7f0c001b;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0c0008;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0c0009;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0c000a;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0c000b;
        public static final int common_google_signin_btn_text_light = 0x7f0c001c;
        public static final int common_google_signin_btn_text_light_default = 0x7f0c000c;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0c000d;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0c000e;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0c000f;
        public static final int common_plus_signin_btn_text_dark = 0x7f0c001d;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0c0010;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0c0011;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0c0012;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0c0013;
        public static final int common_plus_signin_btn_text_light = 0x7f0c001e;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0c0014;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0c0015;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0c0016;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0c0017;
        public static final int mmadsdk_inline_video_controls_background = 0x7f0c0018;
        public static final int mmadsdk_lightbox_curtain_background = 0x7f0c0019;
    }
    public static final class dimen {
        public static final int mmadsdk_ad_button_height = 0x7f0a0000;
        public static final int mmadsdk_ad_button_padding_left = 0x7f0a0001;
        public static final int mmadsdk_ad_button_width = 0x7f0a0002;
        public static final int mmadsdk_control_button_height = 0x7f0a0003;
        public static final int mmadsdk_control_button_max_width_height = 0x7f0a0014;
        public static final int mmadsdk_control_button_min_width_height = 0x7f0a0015;
        public static final int mmadsdk_control_button_width = 0x7f0a0004;
        public static final int mmadsdk_lightbox_bottom_margin = 0x7f0a0005;
        public static final int mmadsdk_lightbox_fullscreen_companion_top_margin = 0x7f0a0006;
        public static final int mmadsdk_lightbox_height = 0x7f0a0007;
        public static final int mmadsdk_lightbox_minimize_button_height = 0x7f0a0008;
        public static final int mmadsdk_lightbox_minimize_button_right_margin = 0x7f0a0009;
        public static final int mmadsdk_lightbox_minimize_button_top_margin = 0x7f0a000a;
        public static final int mmadsdk_lightbox_minimize_button_width = 0x7f0a000b;
        public static final int mmadsdk_lightbox_replay_button_height = 0x7f0a000c;
        public static final int mmadsdk_lightbox_replay_button_width = 0x7f0a000d;
        public static final int mmadsdk_lightbox_right_margin = 0x7f0a000e;
        public static final int mmadsdk_lightbox_top_margin = 0x7f0a000f;
        public static final int mmadsdk_lightbox_width = 0x7f0a0010;
        public static final int mmadsdk_mraid_resize_close_area_size = 0x7f0a0016;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0200a0;
        public static final int common_google_signin_btn_icon_dark = 0x7f0200a1;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f0200a2;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0200a3;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0200a4;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f0200a5;
        public static final int common_google_signin_btn_icon_light = 0x7f0200a6;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f0200a7;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0200a8;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0200a9;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f0200aa;
        public static final int common_google_signin_btn_text_dark = 0x7f0200ab;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0200ac;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0200ad;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0200ae;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0200af;
        public static final int common_google_signin_btn_text_light = 0x7f0200b0;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0200b1;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0200b2;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0200b3;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0200b4;
        public static final int common_ic_googleplayservices = 0x7f0200b5;
        public static final int common_plus_signin_btn_icon_dark = 0x7f0200b6;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f0200b7;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f0200b8;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f0200b9;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f0200ba;
        public static final int common_plus_signin_btn_icon_light = 0x7f0200bb;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f0200bc;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f0200bd;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f0200be;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f0200bf;
        public static final int common_plus_signin_btn_text_dark = 0x7f0200c0;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0200c1;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0200c2;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f0200c3;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0200c4;
        public static final int common_plus_signin_btn_text_light = 0x7f0200c5;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0200c6;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0200c7;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f0200c8;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0200c9;
        public static final int cta_btn_bg = 0x7f020112;
        public static final int interstitial_video_text_bg = 0x7f020181;
        public static final int learn_more_bg = 0x7f0201b7;
        public static final int mmadsdk_close = 0x7f020366;
        public static final int mmadsdk_expand_collapse = 0x7f020367;
        public static final int mmadsdk_fullscreen = 0x7f020368;
        public static final int mmadsdk_inline_video_progress_bar = 0x7f020369;
        public static final int mmadsdk_lightbox_down = 0x7f02036a;
        public static final int mmadsdk_lightbox_replay = 0x7f02036b;
        public static final int mmadsdk_mute_unmute = 0x7f02036c;
        public static final int mmadsdk_no_sound = 0x7f02036d;
        public static final int mmadsdk_pause = 0x7f02036e;
        public static final int mmadsdk_play = 0x7f02036f;
        public static final int mmadsdk_play_pause = 0x7f020370;
        public static final int mmadsdk_sound = 0x7f020371;
        public static final int mmadsdk_unfullscreen = 0x7f020372;
        public static final int mmadsdk_vast_close = 0x7f020373;
        public static final int mmadsdk_vast_opacity = 0x7f020374;
        public static final int mmadsdk_vast_replay = 0x7f020375;
        public static final int mmadsdk_vast_skip = 0x7f020376;
        public static final int play_btn_bg = 0x7f020385;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0d0005;
        public static final int adjust_width = 0x7f0d0006;
        public static final int auto = 0x7f0d000b;
        public static final int dark = 0x7f0d000c;
        public static final int icon_only = 0x7f0d0008;
        public static final int light = 0x7f0d000d;
        public static final int mmadsdk_inline_video_mute_unmute_button = 0x7f0d0001;
        public static final int mmadsdk_inline_video_play_pause_button = 0x7f0d0002;
        public static final int mmadsdk_light_box_video_view = 0x7f0d0003;
        public static final int mmadsdk_vast_video_control_buttons = 0x7f0d0004;
        public static final int none = 0x7f0d0007;
        public static final int standard = 0x7f0d0009;
        public static final int wide = 0x7f0d000a;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0e0000;
    }
    public static final class mipmap {
        public static final int ic_ad_choices = 0x7f030000;
    }
    public static final class string {
        public static final int accept = 0x7f080022;
        public static final int app_name = 0x7f08002d;
        public static final int com_facebook_ads_learn_more = 0x7f08001f;
        public static final int com_facebook_skip_ad = 0x7f080020;
        public static final int com_facebook_skip_ad_in = 0x7f080021;
        public static final int common_google_play_services_api_unavailable_text = 0x7f080000;
        public static final int common_google_play_services_enable_button = 0x7f080001;
        public static final int common_google_play_services_enable_text = 0x7f080002;
        public static final int common_google_play_services_enable_title = 0x7f080003;
        public static final int common_google_play_services_install_button = 0x7f080004;
        public static final int common_google_play_services_install_text_phone = 0x7f080005;
        public static final int common_google_play_services_install_text_tablet = 0x7f080006;
        public static final int common_google_play_services_install_title = 0x7f080007;
        public static final int common_google_play_services_invalid_account_text = 0x7f080008;
        public static final int common_google_play_services_invalid_account_title = 0x7f080009;
        public static final int common_google_play_services_network_error_text = 0x7f08000a;
        public static final int common_google_play_services_network_error_title = 0x7f08000b;
        public static final int common_google_play_services_notification_ticker = 0x7f08000c;
        public static final int common_google_play_services_resolution_required_text = 0x7f08000d;
        public static final int common_google_play_services_resolution_required_title = 0x7f08000e;
        public static final int common_google_play_services_restricted_profile_text = 0x7f08000f;
        public static final int common_google_play_services_restricted_profile_title = 0x7f080010;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f080011;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f080012;
        public static final int common_google_play_services_unknown_issue = 0x7f080013;
        public static final int common_google_play_services_unsupported_text = 0x7f080014;
        public static final int common_google_play_services_unsupported_title = 0x7f080015;
        public static final int common_google_play_services_update_button = 0x7f080016;
        public static final int common_google_play_services_update_text = 0x7f080017;
        public static final int common_google_play_services_update_title = 0x7f080018;
        public static final int common_google_play_services_updating_text = 0x7f080019;
        public static final int common_google_play_services_updating_title = 0x7f08001a;
        public static final int common_google_play_services_wear_update_text = 0x7f08001b;
        public static final int common_open_on_phone = 0x7f08001c;
        public static final int common_signin_button_text = 0x7f08001d;
        public static final int common_signin_button_text_long = 0x7f08001e;
        public static final int create_calendar_message = 0x7f08017d;
        public static final int create_calendar_title = 0x7f08017e;
        public static final int decline = 0x7f08017f;
        public static final int mmadsdk_app_name = 0x7f080196;
        public static final int store_picture_message = 0x7f08019b;
        public static final int store_picture_title = 0x7f08019c;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0000;
        public static final int AppTheme = 0x7f0b0004;
        public static final int OpenX_Video_Dialog = 0x7f0b000c;
        public static final int Theme_IAPTheme = 0x7f0b000d;
        public static final int Theme_MMTransparent = 0x7f0b000e;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a AdsAttrs.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #AdsAttrs_adSize com.fenrino.advertising:adSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #AdsAttrs_adSizes com.fenrino.advertising:adSizes}</code></td><td></td></tr>
         * <tr><td><code>{@link #AdsAttrs_adUnitId com.fenrino.advertising:adUnitId}</code></td><td></td></tr>
         * </table>
         * @see #AdsAttrs_adSize
         * @see #AdsAttrs_adSizes
         * @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#adSize}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         *
         * @attr name com.fenrino.advertising:adSize
         */
        public static final int AdsAttrs_adSize = 0;
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#adSizes}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         *
         * @attr name com.fenrino.advertising:adSizes
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#adUnitId}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         *
         * @attr name com.fenrino.advertising:adUnitId
         */
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Attributes that can be used with a LoadingImageView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #LoadingImageView_circleCrop com.fenrino.advertising:circleCrop}</code></td><td></td></tr>
         * <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.fenrino.advertising:imageAspectRatio}</code></td><td></td></tr>
         * <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.fenrino.advertising:imageAspectRatioAdjust}</code></td><td></td></tr>
         * </table>
         * @see #LoadingImageView_circleCrop
         * @see #LoadingImageView_imageAspectRatio
         * @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#circleCrop}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         *
         * @attr name com.fenrino.advertising:circleCrop
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#imageAspectRatio}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         *
         * @attr name com.fenrino.advertising:imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#imageAspectRatioAdjust}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         *
         * @attr name com.fenrino.advertising:imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**
         * Attributes that can be used with a SignInButton.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #SignInButton_buttonSize com.fenrino.advertising:buttonSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #SignInButton_colorScheme com.fenrino.advertising:colorScheme}</code></td><td></td></tr>
         * <tr><td><code>{@link #SignInButton_scopeUris com.fenrino.advertising:scopeUris}</code></td><td></td></tr>
         * </table>
         * @see #SignInButton_buttonSize
         * @see #SignInButton_colorScheme
         * @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {
            0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#buttonSize}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.fenrino.advertising:buttonSize
         */
        public static final int SignInButton_buttonSize = 0;
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#colorScheme}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.fenrino.advertising:colorScheme
         */
        public static final int SignInButton_colorScheme = 1;
        /**
         * <p>This symbol is the offset where the {@link com.fenrino.advertising.R.attr#scopeUris}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.fenrino.advertising:scopeUris
         */
        public static final int SignInButton_scopeUris = 2;
    }
}
