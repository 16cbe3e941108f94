package lc.com.xinge.visual;

public final class R {

    public static final class string {
        public static final int app_name = 2131755199;

        private string() {
        }
    }

    private R() {
    }
}
