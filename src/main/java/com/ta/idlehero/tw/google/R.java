package com.ta.idlehero.tw.google;

public final class R {

    public static final class mipmap {
        public static int app_icon = 2131558400;
        public static int app_icon_round = 2131558401;
        public static int ic_launcher_background = 2131558403;
        public static int ic_launcher_foreground = 2131558404;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755547;
        public static int default_web_client_id = 2131755613;
        public static int gcm_defaultSenderId = 2131755624;
        public static int google_api_key = 2131755625;
        public static int google_app_id = 2131755626;
        public static int google_crash_reporting_api_key = 2131755627;
        public static int google_storage_bucket = 2131755628;
        public static int project_id = 2131756046;

        private string() {
        }
    }

    private R() {
    }
}
