package eu.beltedex.vaocontainers;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int nav_enter = 0x7f010030;
        public static final int nav_exit = 0x7f010031;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 0x7f050021;
        public static final int blue_100 = 0x7f050022;
        public static final int blue_200 = 0x7f050023;
        public static final int fleet_bg_gray = 0x7f050067;
        public static final int fleet_card_bg_cancelled = 0x7f050068;
        public static final int fleet_card_bg_finished = 0x7f050069;
        public static final int fleet_card_bg_gray = 0x7f05006a;
        public static final int fleet_card_bg_in_progress = 0x7f05006b;
        public static final int fleet_card_bg_pending = 0x7f05006c;
        public static final int fleet_gray = 0x7f05006d;
        public static final int green_100 = 0x7f050070;
        public static final int green_200 = 0x7f050071;
        public static final int green_50 = 0x7f050072;
        public static final int grey_100 = 0x7f050073;
        public static final int grey_200 = 0x7f050074;
        public static final int grey_300 = 0x7f050075;
        public static final int grey_400 = 0x7f050076;
        public static final int grey_50 = 0x7f050077;
        public static final int grey_500 = 0x7f050078;
        public static final int grey_600 = 0x7f050079;
        public static final int grey_800 = 0x7f05007a;
        public static final int grey_900 = 0x7f05007b;
        public static final int launcherBackground = 0x7f05007e;
        public static final int orange_100 = 0x7f05030c;
        public static final int orange_200 = 0x7f05030d;
        public static final int primary = 0x7f05030e;
        public static final int white = 0x7f050325;

        private color() {
        }
    }

    public static final class drawable {
        public static final int account_circle = 0x7f070078;
        public static final int arrow_back = 0x7f070079;
        public static final int bg = 0x7f07007c;
        public static final int bottom_border = 0x7f07007d;
        public static final int call_action_chip = 0x7f070086;
        public static final int call_icon = 0x7f070087;
        public static final int cash_32_icon = 0x7f070088;
        public static final int cash_icon = 0x7f070089;
        public static final int change_icon = 0x7f07008a;
        public static final int check_icon = 0x7f07008b;
        public static final int chevron_right = 0x7f07008c;
        public static final int cloud_off = 0x7f07008d;
        public static final int cloud_off_128 = 0x7f07008e;
        public static final int cloud_on = 0x7f07008f;
        public static final int container_icon = 0x7f0700a3;
        public static final int credit_32_icon = 0x7f0700a4;
        public static final int custom_toast = 0x7f0700a5;
        public static final int dashboard_order_status_chip = 0x7f0700a6;
        public static final int delivery_icon = 0x7f0700a7;
        public static final int delivery_icon_512 = 0x7f0700a8;
        public static final int dialog = 0x7f0700ae;
        public static final int dots = 0x7f0700af;
        public static final int driver_icon = 0x7f0700b0;
        public static final int empty_mailbox = 0x7f0700b1;
        public static final int flag_icon = 0x7f0700b2;
        public static final int globe = 0x7f0700b3;
        public static final int globe_dash = 0x7f0700b4;
        public static final int home_icon = 0x7f0700b7;
        public static final int ic_launcher_background = 0x7f0700bc;
        public static final int ic_launcher_foreground = 0x7f0700bd;
        public static final int ic_splash_logo = 0x7f0700c6;
        public static final int info_32_icon = 0x7f0700c7;
        public static final int info_icon = 0x7f0700c8;
        public static final int launch_background = 0x7f0700c9;
        public static final int location_icon = 0x7f0700ca;
        public static final int login_logo = 0x7f0700cb;
        public static final int pick_up_icon = 0x7f070113;
        public static final int session_icon = 0x7f070114;
        public static final int shimmer = 0x7f070115;
        public static final int timeline_step_1_icon = 0x7f070117;
        public static final int timeline_step_2_icon = 0x7f070118;
        public static final int timeline_step_4_icon = 0x7f070119;
        public static final int timeline_step_5_icon = 0x7f07011a;
        public static final int timer_off = 0x7f07011b;
        public static final int timer_on_icon = 0x7f07011c;
        public static final int toast_background = 0x7f07011d;
        public static final int toast_connecting_icon = 0x7f07011e;
        public static final int toast_error_icon = 0x7f07011f;
        public static final int trip_status_cancelled_chip = 0x7f070122;
        public static final int trip_status_finished_chip = 0x7f070123;
        public static final int trip_status_in_progress_chip = 0x7f070124;
        public static final int trip_status_pending_chip = 0x7f070125;
        public static final int user = 0x7f070126;
        public static final int wire_transfer_icon = 0x7f070127;

        private drawable() {
        }
    }

    public static final class font {
        public static final int roboto = 0x7f080000;
        public static final int roboto_bold = 0x7f080001;
        public static final int roboto_medium = 0x7f080002;

        private font() {
        }
    }

    public static final class id {
        public static final int OrderLayout = 0x7f090007;
        public static final int accountIcon = 0x7f090031;
        public static final int action_accept_button = 0x7f090035;
        public static final int action_button = 0x7f09003d;
        public static final int action_icon = 0x7f090041;
        public static final int action_no_button = 0x7f090048;
        public static final int action_title = 0x7f09004a;
        public static final int action_yes_button = 0x7f09004b;
        public static final int activity_type = 0x7f09004e;
        public static final int address = 0x7f090050;
        public static final int address_2 = 0x7f090051;
        public static final int appName = 0x7f09005e;
        public static final int backButton = 0x7f090066;
        public static final int border_layout = 0x7f09006d;
        public static final int btnLogin = 0x7f090074;
        public static final int btn_no = 0x7f090075;
        public static final int btn_yes = 0x7f090076;
        public static final int card_header = 0x7f09007b;
        public static final int comments = 0x7f09008f;
        public static final int container_description = 0x7f090094;
        public static final int container_icon = 0x7f090095;
        public static final int current_order_card = 0x7f09009f;
        public static final int custom_toast_layout = 0x7f0900a2;
        public static final int customer_name = 0x7f0900a3;
        public static final int dateTextView = 0x7f0900a6;
        public static final int delivery_time = 0x7f0900ac;
        public static final int details_icon = 0x7f0900b4;
        public static final int drawer_layout = 0x7f0900c5;
        public static final int driver = 0x7f0900c6;
        public static final int driver_icon = 0x7f0900c7;
        public static final int facebookShimmerLayout = 0x7f0900d8;
        public static final int fleetLogo = 0x7f0900e4;
        public static final int globe_dash = 0x7f0900ed;
        public static final int home_content = 0x7f0900f8;
        public static final int imageView = 0x7f090102;
        public static final int info_icon = 0x7f090107;
        public static final int location_description = 0x7f09011b;
        public static final int location_icon = 0x7f09011c;
        public static final int loginLogo = 0x7f09011d;
        public static final int login_logo = 0x7f09011e;
        public static final int login_title = 0x7f09011f;
        public static final int logoutBtn = 0x7f090120;
        public static final int menuButton = 0x7f09013c;
        public static final int nav = 0x7f09015f;
        public static final int nav_home = 0x7f090161;
        public static final int nav_session = 0x7f090163;
        public static final int nav_trips = 0x7f090164;
        public static final int navigation_view = 0x7f09016c;
        public static final int onlineStatus = 0x7f09017b;
        public static final int order_card = 0x7f09018a;
        public static final int order_date = 0x7f09018b;
        public static final int order_icon = 0x7f09018c;
        public static final int order_info = 0x7f09018d;
        public static final int order_number = 0x7f09018e;
        public static final int order_reference = 0x7f09018f;
        public static final int order_status = 0x7f090190;
        public static final int payment_amount = 0x7f09019d;
        public static final int payment_description = 0x7f09019e;
        public static final int payment_icon = 0x7f09019f;
        public static final int payment_selector = 0x7f0901a0;
        public static final int payment_subtitle = 0x7f0901a1;
        public static final int payment_title = 0x7f0901a2;
        public static final int phone = 0x7f0901a5;
        public static final int phone_icon = 0x7f0901a6;
        public static final int progressBar = 0x7f0901ab;
        public static final int refreshLayout = 0x7f0901b2;
        public static final int selected_payed = 0x7f0901d5;
        public static final int selected_pending = 0x7f0901d6;
        public static final int separator = 0x7f0901d8;
        public static final int step_1 = 0x7f0901fc;
        public static final int step_1_icon = 0x7f0901fd;
        public static final int step_1_text = 0x7f0901fe;
        public static final int step_2 = 0x7f0901ff;
        public static final int step_2_icon = 0x7f090200;
        public static final int step_2_text = 0x7f090201;
        public static final int step_3 = 0x7f090202;
        public static final int step_3_icon = 0x7f090203;
        public static final int step_3_text = 0x7f090204;
        public static final int step_4 = 0x7f090205;
        public static final int step_4_icon = 0x7f090206;
        public static final int step_4_text = 0x7f090207;
        public static final int step_5 = 0x7f090208;
        public static final int step_5_icon = 0x7f090209;
        public static final int step_5_text = 0x7f09020a;
        public static final int timeline_card = 0x7f09022f;
        public static final int timeline_content = 0x7f090230;
        public static final int timer_off = 0x7f090231;
        public static final int toastLayout = 0x7f090235;
        public static final int toast_icon = 0x7f090236;
        public static final int toast_text = 0x7f090237;
        public static final int today = 0x7f090238;
        public static final int token = 0x7f09023a;
        public static final int toolbar = 0x7f09023b;
        public static final int toolbarTitle = 0x7f09023c;
        public static final int trips_info_card = 0x7f090249;
        public static final int trips_title = 0x7f09024a;
        public static final int trips_view = 0x7f09024b;
        public static final int userName = 0x7f090251;
        public static final int vaoText = 0x7f090252;
        public static final int versionNumber = 0x7f090253;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_home = 0x7f0c001c;
        public static final int activity_login = 0x7f0c001d;
        public static final int fleet_toast = 0x7f0c002e;
        public static final int fragment_dash_board = 0x7f0c002f;
        public static final int fragment_session = 0x7f0c0030;
        public static final int fragment_trip = 0x7f0c0031;
        public static final int fragment_trips_list = 0x7f0c0032;
        public static final int login_bottom_sheet_dialog = 0x7f0c0033;
        public static final int nav_header = 0x7f0c0067;
        public static final int order_bottom_sheet_dialog = 0x7f0c006e;
        public static final int order_card = 0x7f0c006f;
        public static final int orders_list_header = 0x7f0c0070;
        public static final int paymeny_cash_bottom_sheet_dialog = 0x7f0c0071;
        public static final int paymeny_credit_bottom_sheet_dialog = 0x7f0c0072;
        public static final int session_dialog = 0x7f0c0076;
        public static final int today_order_card = 0x7f0c0078;

        private layout() {
        }
    }

    public static final class menu {
        public static final int activity_home_navigation_drawer = 0x7f0e0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_background = 0x7f0f0001;
        public static final int ic_launcher_foreground = 0x7f0f0002;
        public static final int ic_launcher_monochrome = 0x7f0f0003;
        public static final int ic_launcher_round = 0x7f0f0004;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int nav = 0x7f100000;

        private navigation() {
        }
    }

    public static final class string {
        public static final int app_edition = 0x7f12001c;
        public static final int app_name = 0x7f12001d;
        public static final int app_version = 0x7f12001e;
        public static final int blank_title = 0x7f120020;
        public static final int button_accept = 0x7f120027;
        public static final int button_cancel = 0x7f120028;
        public static final int button_no = 0x7f120029;
        public static final int button_yes = 0x7f12002a;
        public static final int cash_button_yes = 0x7f12002b;
        public static final int cash_payment_amount = 0x7f12002c;
        public static final int cash_payment_subtitle = 0x7f12002d;
        public static final int cash_payment_title = 0x7f12002e;
        public static final int cash_select_payed = 0x7f12002f;
        public static final int cash_select_pending = 0x7f120030;
        public static final int credit_payment_subtitle = 0x7f120047;
        public static final int credit_payment_title = 0x7f120048;
        public static final int hello_blank_fragment = 0x7f12004f;
        public static final int load_error_text = 0x7f1200e9;
        public static final int login_button_text = 0x7f120053;
        public static final int login_input_helper_text = 0x7f120054;
        public static final int login_no_internet_text = 0x7f120055;
        public static final int login_sheet_button = 0x7f120056;
        public static final int login_sheet_error_text = 0x7f120057;
        public static final int login_sheet_network_error_text = 0x7f120058;
        public static final int login_sheet_text = 0x7f120059;
        public static final int logout_btn = 0x7f12005a;
        public static final int logout_text = 0x7f12005b;
        public static final int logout_title = 0x7f12005c;
        public static final int menu_dashboard = 0x7f120083;
        public static final int menu_session = 0x7f120084;
        public static final int menu_trips = 0x7f120085;
        public static final int navigation_drawer_close = 0x7f1200c6;
        public static final int navigation_drawer_open = 0x7f1200c7;
        public static final int no_mode_selected = 0x7f1200c8;
        public static final int no_more_trips_assigned = 0x7f1200c9;
        public static final int no_trips_assigned = 0x7f1200ca;
        public static final int order_action_activity = 0x7f1200cb;
        public static final int order_action_arrived = 0x7f1200cc;
        public static final int order_action_finish = 0x7f1200cd;
        public static final int order_action_pay = 0x7f1200ce;
        public static final int order_action_start = 0x7f1200cf;
        public static final int step1_title = 0x7f1200dc;
        public static final int step2_title = 0x7f1200dd;
        public static final int step3_title = 0x7f1200de;
        public static final int step5_title = 0x7f1200df;
        public static final int strings_separator = 0x7f1200e0;
        public static final int timeline_step_1_text = 0x7f1200e1;
        public static final int timeline_step_2_text = 0x7f1200e2;
        public static final int timeline_step_3_text = 0x7f1200e3;
        public static final int timeline_step_4_text = 0x7f1200e4;
        public static final int timeline_step_5_text = 0x7f1200e5;
        public static final int toast_refresh_text = 0x7f1200e6;
        public static final int today = 0x7f1200e7;
        public static final int today_trips = 0x7f1200e8;
        public static final int update_error_text = 0x7f1200ea;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Theme_VaoContainers = 0x7f130078;
        public static final int CustomAlertDialog = 0x7f130123;
        public static final int LaunchTheme = 0x7f130124;
        public static final int NormalTheme = 0x7f130139;
        public static final int Theme_VaoContainers = 0x7f130275;
        public static final int menu_text_style = 0x7f130461;
        public static final int toolbar_text = 0x7f130462;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f150000;
        public static final int data_extraction_rules = 0x7f150001;

        private xml() {
        }
    }
}
