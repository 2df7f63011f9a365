package com.taptap.tds.permission;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int tds_permission_dialog = 2131427344;
    }

    public static final class layout {
        private layout() {
        }

        public static final int tds_permission_forward_setting = 2131230775;
    }

    public static final class id {
        private id() {
        }

        public static final int bottom = 2131099673;
        public static final int content = 2131099700;
        public static final int end = 2131099711;
        public static final int icon = 2131099741;
        public static final int iv_permission_close = 2131099772;
        public static final int left = 2131099777;
        public static final int none = 2131099827;
        public static final int right = 2131099888;
        public static final int rl_permission_top = 2131099891;
        public static final int start = 2131099930;
        public static final int title = 2131099956;
        public static final int top = 2131099957;
        public static final int tv_permission_content = 2131099979;
        public static final int tv_permission_setting = 2131099980;
        public static final int tv_permission_title = 2131099981;
        public static final int v_divider = 2131099996;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int tds_permission_alert_bg = 2131034256;
        public static final int tds_permission_close = 2131034257;
        public static final int tds_permission_positive_bg = 2131034258;
        public static final int tds_permission_top = 2131034259;
    }

}
