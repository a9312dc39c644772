package fi.selbenix.editions;

public final class R {

    public static final class string {

        public static int ui_error_generic_issue_open_error = 2131820796;

        private string() {
        }
    }

    private R() {
    }
}
