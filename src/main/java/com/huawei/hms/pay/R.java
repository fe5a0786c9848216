package com.huawei.hms.pay;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 0x7f050034;
        public static final int emui_color_gray_10 = 0x7f050035;
        public static final int emui_color_gray_7 = 0x7f050036;

        private color() {
        }
    }

    public static final class id {
        public static final int enable_service_text = 0x7f080060;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 0x7f0a001c;

        private layout() {
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 0x7f0f00c2;
        public static final int hms_bindfaildlg_message = 0x7f0f00c3;
        public static final int hms_bindfaildlg_title = 0x7f0f00c4;
        public static final int hms_confirm = 0x7f0f00ca;
        public static final int hms_is_spoof = 0x7f0f00d7;
        public static final int hms_spoof_hints = 0x7f0f00d9;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 0x7f1000a5;

        private style() {
        }
    }
}
