package in.taldeza.dlineaccounting;

public final class R {
    private R() { }

    public static final class color {
        public static int outline = 2131034863;
        public static int primary = 2131034864;
        public static int primary_dark = 2131034865;
        public static int surface = 2131034880;
        public static int surface_variant = 2131034881;
        public static int text_primary = 2131034888;
        public static int text_secondary = 2131034889;
        public static int white = 2131034892;

        private color() { }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165328;
        public static int ic_menu = 2131165332;
        public static int nav_brand_badge = 2131165397;

        private drawable() { }
    }

    public static final class id {

        private id() { }

        public static int bottom_bar = 2131230817;
        public static int bottom_menu_button = 2131230818;
        public static int content = 2131230850;
        public static int drawer = 2131230890;

        public static int nav_about = 2131231029;
        public static int nav_backup = 2131231030;
        public static int nav_bank = 2131231031;
        public static int nav_cash = 2131231032;
        public static int nav_company = 2131231033;
        public static int nav_dashboard = 2131231034;
        public static int nav_daybook = 2131231035;
        public static int nav_fy = 2131231036;
        public static int nav_ledger_display = 2131231037;
        public static int nav_ledgers = 2131231038;
        public static int nav_outstanding = 2131231039;
        public static int nav_products = 2131231040;
        public static int nav_purchase_invoice = 2131231041;
        public static int nav_registers = 2131231042;
        public static int nav_sales_invoice = 2131231043;
        public static int nav_settings = 2131231044;
        public static int nav_trial = 2131231045;
        public static int nav_voucher = 2131231046;
        public static int nav_voucher_list = 2131231047;
        public static int navigation = 2131231048;

        public static int toolbar = 2131231212;
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int nav_header = 2131427426;

        private layout() { }
    }

    public static final class menu {
        public static int main_menu = 2131558400;

        private menu() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() { }
    }

    public static final class style {
        public static int Theme_DLineAccounting = 2131821089;

        private style() { }
    }

    public static final class xml {
        public static int file_paths = 2131951616;

        private xml() { }
    }
}
