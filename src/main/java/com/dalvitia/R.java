package com.dalvitia;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_pip_close = 2131231049;
        public static int ic_pip_restore = 2131231050;
        public static int pip_btn_bg = 2131231115;
        public static int pip_divider_bg = 2131231116;
        public static int pip_overlay_bg = 2131231117;

        private drawable() {}
    }

    public static final class id {
        public static int pip_btn_close = 2131362244;
        public static int pip_btn_fontsize = 2131362245;
        public static int pip_btn_restore = 2131362246;
        public static int pip_divider = 2131362247;
        public static int pip_lower_container = 2131362248;
        public static int pip_lower_text = 2131362249;
        public static int pip_toolbar = 2131362250;
        public static int pip_upper_container = 2131362251;
        public static int pip_upper_text = 2131362252;

        private id() {}
    }

    public static final class layout {
        public static int pip_overlay = 2131558537;

        private layout() {}
    }
}
