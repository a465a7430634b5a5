package com.fennolor.nine.aligames;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int bg_loading_view = 2130837507;
        public static final int sdk_init_loading = 2130837508;
        public static final int unity_static_splash = 2130837506;

        private drawable() {}
    }

    public static final class id {
        public static final int iv_icon = 2130771968;
        public static final int ll_content = 2130771969;
        public static final int tv_text = 2130771970;

        private id() {}
    }

    public static final class layout {
        public static final int loading_view = 2131099648;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2130968576;
        public static final int game_view_content_description = 2130968577;

        private string() {}
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131034113;
        public static final int UnityThemeSelector = 2131034112;
        public static final int UnityThemeSelector_Translucent = 2131034114;

        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2130903040;
        public static final int sdk_file_paths = 2130903041;

        private xml() {}
    }
}
