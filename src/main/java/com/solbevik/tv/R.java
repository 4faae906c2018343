package com.solbevik.tv;

public final class R {
    private R() {}

    public static final class drawable {
        public static int background = 0x7f070094;
        public static int launch_background = 0x7f0700d5;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        private mipmap() {}
    }

    public static final class string {
        public static int admob_app_id = 0x7f0f001c;
        public static int alivc_license_licensefile = 0x7f0f0038;
        public static int alivc_license_licensekey = 0x7f0f0039;
        public static int app_label = 0x7f0f003b;
        public static int com_crashlytics_android_build_id = 0x7f0f0052;
        public static int default_web_client_id = 0x7f0f007e;
        public static int facebook_app_id = 0x7f0f00a4;
        public static int facebook_client_token = 0x7f0f00a5;
        public static int gcm_defaultSenderId = 0x7f0f00a9;
        public static int google_api_key = 0x7f0f00aa;
        public static int google_app_id = 0x7f0f00ab;
        public static int google_crash_reporting_api_key = 0x7f0f00ac;
        public static int google_storage_bucket = 0x7f0f00ad;
        public static int project_id = 0x7f0f00ef;
        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 0x7f1000b0;
        public static int NormalTheme = 0x7f1000b2;
        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f120004;
        private xml() {}
    }
}
