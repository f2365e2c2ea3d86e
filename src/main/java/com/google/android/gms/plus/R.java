package com.google.android.gms.plus;

public final class R {
  public static final class attr {
    public static final int adSize = 0x7f010031;
    public static final int adSizes = 0x7f010032;
    public static final int adUnitId = 0x7f010033;
    public static final int buttonSize = 0x7f01007b;
    public static final int circleCrop = 0x7f010062;
    public static final int colorScheme = 0x7f01007c;
    public static final int imageAspectRatio = 0x7f010061;
    public static final int imageAspectRatioAdjust = 0x7f010060;
    public static final int scopeUris = 0x7f01007d;
  }
  public static final class color {
    public static final int common_action_bar_splitter = 0x7f0d0034;
    public static final int common_google_signin_btn_text_dark = 0x7f0d00ba;
    public static final int common_google_signin_btn_text_dark_default = 0x7f0d0035;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0036;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0037;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0038;
    public static final int common_google_signin_btn_text_light = 0x7f0d00bb;
    public static final int common_google_signin_btn_text_light_default = 0x7f0d0039;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f0d003a;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0d003b;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f0d003c;
    public static final int common_plus_signin_btn_text_dark = 0x7f0d00bc;
    public static final int common_plus_signin_btn_text_dark_default = 0x7f0d003d;
    public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0d003e;
    public static final int common_plus_signin_btn_text_dark_focused = 0x7f0d003f;
    public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0d0040;
    public static final int common_plus_signin_btn_text_light = 0x7f0d00bd;
    public static final int common_plus_signin_btn_text_light_default = 0x7f0d0041;
    public static final int common_plus_signin_btn_text_light_disabled = 0x7f0d0042;
    public static final int common_plus_signin_btn_text_light_focused = 0x7f0d0043;
    public static final int common_plus_signin_btn_text_light_pressed = 0x7f0d0044;
  }
  public static final class drawable {
    public static final int common_full_open_on_phone = 0x7f020061;
    public static final int common_google_signin_btn_icon_dark = 0x7f020062;
    public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020063;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f020064;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f020065;
    public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020066;
    public static final int common_google_signin_btn_icon_light = 0x7f020067;
    public static final int common_google_signin_btn_icon_light_disabled = 0x7f020068;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f020069;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f02006a;
    public static final int common_google_signin_btn_icon_light_pressed = 0x7f02006b;
    public static final int common_google_signin_btn_text_dark = 0x7f02006c;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f02006d;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f02006e;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f02006f;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f020070;
    public static final int common_google_signin_btn_text_light = 0x7f020071;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f020072;
    public static final int common_google_signin_btn_text_light_focused = 0x7f020073;
    public static final int common_google_signin_btn_text_light_normal = 0x7f020074;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f020075;
    public static final int common_ic_googleplayservices = 0x7f020076;
    public static final int common_plus_signin_btn_icon_dark = 0x7f020077;
    public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020078;
    public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020079;
    public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02007a;
    public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02007b;
    public static final int common_plus_signin_btn_icon_light = 0x7f02007c;
    public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02007d;
    public static final int common_plus_signin_btn_icon_light_focused = 0x7f02007e;
    public static final int common_plus_signin_btn_icon_light_normal = 0x7f02007f;
    public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020080;
    public static final int common_plus_signin_btn_text_dark = 0x7f020081;
    public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020082;
    public static final int common_plus_signin_btn_text_dark_focused = 0x7f020083;
    public static final int common_plus_signin_btn_text_dark_normal = 0x7f020084;
    public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020085;
    public static final int common_plus_signin_btn_text_light = 0x7f020086;
    public static final int common_plus_signin_btn_text_light_disabled = 0x7f020087;
    public static final int common_plus_signin_btn_text_light_focused = 0x7f020088;
    public static final int common_plus_signin_btn_text_light_normal = 0x7f020089;
    public static final int common_plus_signin_btn_text_light_pressed = 0x7f02008a;
    public static final int ic_plusone_medium_off_client = 0x7f0200ad;
    public static final int ic_plusone_small_off_client = 0x7f0200ae;
    public static final int ic_plusone_standard_off_client = 0x7f0200af;
    public static final int ic_plusone_tall_off_client = 0x7f0200b0;
  }
  public static final class id {
    public static final int adjust_height = 0x7f0f0032;
    public static final int adjust_width = 0x7f0f0033;
    public static final int auto = 0x7f0f003c;
    public static final int dark = 0x7f0f003d;
    public static final int icon_only = 0x7f0f0039;
    public static final int light = 0x7f0f003e;
    public static final int none = 0x7f0f0025;
    public static final int normal = 0x7f0f0021;
    public static final int standard = 0x7f0f003a;
    public static final int wide = 0x7f0f003b;
    public static final int wrap_content = 0x7f0f003f;
  }
  public static final class integer {
    public static final int google_play_services_version = 0x7f0c000d;
  }
  public static final class raw {
  }
  public static final class string {
    public static final int accept = 0x7f080057;
    public static final int auth_google_play_services_client_facebook_display_name = 0x7f080060;
    public static final int auth_google_play_services_client_google_display_name = 0x7f080061;
    public static final int common_android_wear_notification_needs_update_text = 0x7f080023;
    public static final int common_android_wear_update_text = 0x7f080024;
    public static final int common_android_wear_update_title = 0x7f080025;
    public static final int common_google_play_services_api_unavailable_text = 0x7f080026;
    public static final int common_google_play_services_enable_button = 0x7f080027;
    public static final int common_google_play_services_enable_text = 0x7f080028;
    public static final int common_google_play_services_enable_title = 0x7f080029;
    public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f08002a;
    public static final int common_google_play_services_install_button = 0x7f08002b;
    public static final int common_google_play_services_install_text_phone = 0x7f08002c;
    public static final int common_google_play_services_install_text_tablet = 0x7f08002d;
    public static final int common_google_play_services_install_title = 0x7f08002e;
    public static final int common_google_play_services_invalid_account_text = 0x7f08002f;
    public static final int common_google_play_services_invalid_account_title = 0x7f080030;
    public static final int common_google_play_services_needs_enabling_title = 0x7f080031;
    public static final int common_google_play_services_network_error_text = 0x7f080032;
    public static final int common_google_play_services_network_error_title = 0x7f080033;
    public static final int common_google_play_services_notification_needs_update_title = 0x7f080034;
    public static final int common_google_play_services_notification_ticker = 0x7f080035;
    public static final int common_google_play_services_sign_in_failed_text = 0x7f080036;
    public static final int common_google_play_services_sign_in_failed_title = 0x7f080037;
    public static final int common_google_play_services_unknown_issue = 0x7f080038;
    public static final int common_google_play_services_unsupported_text = 0x7f080039;
    public static final int common_google_play_services_unsupported_title = 0x7f08003a;
    public static final int common_google_play_services_update_button = 0x7f08003b;
    public static final int common_google_play_services_update_text = 0x7f08003c;
    public static final int common_google_play_services_update_title = 0x7f08003d;
    public static final int common_google_play_services_updating_text = 0x7f08003e;
    public static final int common_google_play_services_updating_title = 0x7f08003f;
    public static final int common_open_on_phone = 0x7f080040;
    public static final int common_signin_button_text = 0x7f080041;
    public static final int common_signin_button_text_long = 0x7f080042;
    public static final int create_calendar_message = 0x7f08008e;
    public static final int create_calendar_title = 0x7f08008f;
    public static final int decline = 0x7f080090;
    public static final int store_picture_message = 0x7f08011b;
    public static final int store_picture_title = 0x7f08011c;
  }
  public static final class style {
    public static final int Theme_IAPTheme = 0x7f0b011b;
  }
  public static final class styleable {
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] AdsAttrs = {
      0x7f010031, 0x7f010032, 0x7f010033
    };
    public static final int[] LoadingImageView = {
      0x7f010060, 0x7f010061, 0x7f010062
    };
    public static final int[] SignInButton = {
      0x7f01007b, 0x7f01007c, 0x7f01007d
    };
  }
}
