package com.evledex.thinkmail.lib.volley;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f0202f5;
    }
    public static final class string {
        public static final int app_name = 0x7f090000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
    }
}
