package fi.selbenix.common;

public final class R {
    private R() {
    }

    public static final class color {
        public static int richieCommonCustomTabSecondaryToolbarColor = 2131100455;
        public static int richieCommonCustomTabToolbarColor = 2131100456;

        private color() {
        }
    }

    public static final class id {
        public static int tab_fragment_container = 2131296854;

        private id() {
        }
    }

    public static final class layout {
        public static int richie_tab_fragment = 2131493020;

        private layout() {
        }
    }

    public static final class string {
        public static int richie_http_event_device_type = 2131820752;
        public static int richiecommon_device_type = 2131820753;
        public static int ui_richie_no_internet_connection = 2131820837;

        private string() {
        }
    }
}
