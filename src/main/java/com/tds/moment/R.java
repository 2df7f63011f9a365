package com.tds.moment;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131361812;
        public static final int negative = 2131361900;
        public static final int network_error_tip = 2131361901;
        public static final int positive = 2131361913;
        public static final int ttos_moment_sdk_close = 2131361954;
        public static final int ttos_moment_sdk_other = 2131361955;
        private string() {}
    }

    public static final class drawable {
        public static final int cancel = 2131034126;
        public static final int error_background = 2131034144;
        public static final int ic_refresh = 2131034166;
        public static final int network_error = 2131034186;
        public static final int taptap_close = 2131034247;
        public static final int taptap_close_normal = 2131034248;
        public static final int taptap_close_pressed = 2131034249;
        public static final int tds_common_permission_alert_bg = 2131034252;
        public static final int tds_common_permission_close = 2131034253;
        public static final int tds_common_permission_positive_bg = 2131034254;
        public static final int tds_common_permission_top = 2131034255;
        public static final int ttos_moment_action_sheet = 2131034261;
        public static final int ttos_moment_alert_bg = 2131034262;
        public static final int ttos_moment_alert_close = 2131034263;
        public static final int ttos_moment_alert_negative_bg = 2131034264;
        public static final int ttos_moment_alert_positive_bg = 2131034265;
        public static final int ttos_moment_back = 2131034266;
        public static final int ttos_moment_close = 2131034267;
        public static final int ttos_moment_close_normal = 2131034268;
        public static final int ttos_moment_close_pressed = 2131034269;
        public static final int ttos_moment_download = 2131034270;
        public static final int ttos_moment_indicator_bg = 2131034271;
        public static final int ttos_moment_loading = 2131034272;
        public static final int ttos_moment_permission_close = 2131034273;
        public static final int ttos_moment_permission_top = 2131034274;
        private drawable() {}
    }

    public static final class id {
        public static final int bottom = 2131099673;
        public static final int close = 2131099693;
        public static final int container = 2131099699;
        public static final int content = 2131099700;
        public static final int end = 2131099711;
        public static final int icon = 2131099741;
        public static final int iv_alert_close = 2131099765;
        public static final int iv_permission_close = 2131099772;
        public static final int left = 2131099777;
        public static final int ll_container = 2131099789;
        public static final int ll_root = 2131099796;
        public static final int loading = 2131099800;
        public static final int moment_container = 2131099815;
        public static final int moment_fg_container = 2131099816;
        public static final int none = 2131099827;
        public static final int progress = 2131099864;
        public static final int rectLayout = 2131099881;
        public static final int right = 2131099888;
        public static final int rl_permission_top = 2131099891;
        public static final int root = 2131099902;
        public static final int sdk_fg_container = 2131099912;
        public static final int start = 2131099930;
        public static final int taptap_sdk_container = 2131099944;
        public static final int tds_common_tag_unhandled_key_event_manager = 2131099945;
        public static final int tds_common_tag_unhandled_key_listeners = 2131099946;
        public static final int title = 2131099956;
        public static final int top = 2131099957;
        public static final int tv_alert_content = 2131099959;
        public static final int tv_alert_title = 2131099960;
        public static final int tv_bottom_cancel = 2131099965;
        public static final int tv_negative = 2131099977;
        public static final int tv_permission_content = 2131099979;
        public static final int tv_permission_setting = 2131099980;
        public static final int tv_permission_title = 2131099981;
        public static final int tv_positive = 2131099983;
        public static final int v_divider = 2131099996;
        public static final int web_container = 2131100012;
        public static final int webview = 2131100015;
        private id() {}
    }

    public static final class layout {
        public static final int fragment_login = 2131230741;
        public static final int fragment_webview_login = 2131230748;
        public static final int sdk_activity_container = 2131230762;
        public static final int tds_common_permission_forward_setting = 2131230774;
        public static final int ttos_moment_activity_container = 2131230777;
        public static final int ttos_moment_dialog_alert = 2131230778;
        public static final int ttos_moment_dialog_bottom_sheet = 2131230779;
        public static final int ttos_moment_fragment_moment = 2131230780;
        public static final int ttos_moment_permission_setting = 2131230781;
        private layout() {}
    }

    public static final class anim {
        public static final int tds_common_slide_sheet_land_slide_in = 2130771977;
        public static final int tds_common_slide_sheet_land_slide_out = 2130771978;
        public static final int tds_common_slide_sheet_port_slide_in = 2130771979;
        public static final int tds_common_slide_sheet_port_slide_out = 2130771980;
        public static final int ttos_moment_in_bottom = 2130771981;
        public static final int ttos_moment_out_bottom = 2130771982;
        private anim() {}
    }

    public static final class color {
        public static final int primary_color = 2130903067;
        public static final int tapMomentBlack = 2130903073;
        public static final int ttos_moment_black = 2130903077;
        public static final int ttos_moment_font = 2130903078;
        public static final int ttos_moment_primary_color = 2130903079;
        public static final int ttos_moment_white = 2130903080;
        private color() {}
    }

    public static final class style {
        public static final int AlertDialogStyle = 2131427328;
        public static final int BottomSheetStyle = 2131427330;
        public static final int Theme_Tap_Light_NoActionBar = 2131427332;
        public static final int dialog = 2131427335;
        public static final int dialog_fragment_animation = 2131427339;
        public static final int tds_common_animation_slideSheetDialog_landscape = 2131427341;
        public static final int tds_common_animation_slideSheetDialog_portrait = 2131427342;
        public static final int tds_common_permission_dialog = 2131427343;
        private style() {}
    }
}
