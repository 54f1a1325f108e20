package top.obrolix.erp;

public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int medicine_types = 0x7f030000;
    }

    public static final class color {
        private color() {}
        public static int accent = 0x7f060019;
        public static int black = 0x7f060022;
        public static int primary = 0x7f0602d5;
        public static int primary_dark = 0x7f0602d6;
        public static int purple_200 = 0x7f0602df;
        public static int purple_500 = 0x7f0602e0;
        public static int purple_700 = 0x7f0602e1;
        public static int teal_200 = 0x7f0602ee;
        public static int teal_700 = 0x7f0602ef;
        public static int white = 0x7f0602f2;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_status_breeding = 0x7f080079;
        public static int bg_status_completed = 0x7f08007a;
        public static int card_bg_blue = 0x7f080083;
        public static int card_bg_green = 0x7f080084;
        public static int card_bg_orange = 0x7f080085;
        public static int card_bg_purple = 0x7f080086;
        public static int card_bg_teal = 0x7f080087;
        public static int logo = 0x7f080099;
        public static int quick_item_bg = 0x7f0800e7;
        public static int status_badge_bg = 0x7f0800e8;
    }

    public static final class id {
        private id() {}
        public static int btn_back = 0x7f090062;
        public static int btn_calc = 0x7f090063;
        public static int btn_camera_monitor = 0x7f090064;
        public static int btn_complete = 0x7f090065;
        public static int btn_complete_sales = 0x7f090066;
        public static int btn_consume = 0x7f090067;
        public static int btn_create_batch = 0x7f090068;
        public static int btn_delete = 0x7f090069;
        public static int btn_delete_batch = 0x7f09006a;
        public static int btn_detail = 0x7f09006b;
        public static int btn_disinfection_photo = 0x7f09006c;
        public static int btn_disinfection_video = 0x7f09006d;
        public static int btn_edit = 0x7f09006e;
        public static int btn_entry = 0x7f09006f;
        public static int btn_entry_photo = 0x7f090070;
        public static int btn_exit = 0x7f090071;
        public static int btn_file = 0x7f090072;
        public static int btn_finish = 0x7f090073;
        public static int btn_login = 0x7f090074;
        public static int btn_material_entry = 0x7f090075;
        public static int btn_mortality = 0x7f090076;
        public static int btn_next = 0x7f090077;
        public static int btn_onsite_sales = 0x7f090078;
        public static int btn_personnel_entry = 0x7f090079;
        public static int btn_pick_date = 0x7f09007a;
        public static int btn_pre_sales = 0x7f09007b;
        public static int btn_prev = 0x7f09007c;
        public static int btn_refresh_captcha = 0x7f09007d;
        public static int btn_sampling_video = 0x7f09007e;
        public static int btn_supply = 0x7f09007f;
        public static int btn_test_result_photo = 0x7f090080;
        public static int drawer_layout = 0x7f0900c4;
        public static int et_age = 0x7f0900d2;
        public static int et_barn_name = 0x7f0900d3;
        public static int et_birth_date = 0x7f0900d4;
        public static int et_capacity = 0x7f0900d5;
        public static int et_captcha = 0x7f0900d6;
        public static int et_company = 0x7f0900d7;
        public static int et_current_count = 0x7f0900d8;
        public static int et_customer_name = 0x7f0900d9;
        public static int et_death_cause = 0x7f0900da;
        public static int et_death_date = 0x7f0900db;
        public static int et_density = 0x7f0900dc;
        public static int et_disinfection_photo = 0x7f0900dd;
        public static int et_disinfection_video = 0x7f0900de;
        public static int et_doc_name = 0x7f0900df;
        public static int et_dose = 0x7f0900e0;
        public static int et_driver_phone = 0x7f0900e1;
        public static int et_entry_count = 0x7f0900e2;
        public static int et_entry_date = 0x7f0900e3;
        public static int et_entry_photo = 0x7f0900e4;
        public static int et_exit_count = 0x7f0900e5;
        public static int et_exit_date = 0x7f0900e6;
        public static int et_file_path = 0x7f0900e7;
        public static int et_gross_weight = 0x7f0900e8;
        public static int et_id_card = 0x7f0900e9;
        public static int et_length = 0x7f0900ea;
        public static int et_loading_count = 0x7f0900eb;
        public static int et_manufacturer = 0x7f0900ec;
        public static int et_material_name = 0x7f0900ed;
        public static int et_method = 0x7f0900ee;
        public static int et_name = 0x7f0900ef;
        public static int et_operator = 0x7f0900f0;
        public static int et_password = 0x7f0900f1;
        public static int et_person_name = 0x7f0900f2;
        public static int et_pig_birth_date = 0x7f0900f3;
        public static int et_pig_count = 0x7f0900f4;
        public static int et_price = 0x7f0900f5;
        public static int et_quantity = 0x7f0900f6;
        public static int et_remark = 0x7f0900f7;
        public static int et_sampling_video = 0x7f0900f8;
        public static int et_specification = 0x7f0900f9;
        public static int et_supplier = 0x7f0900fa;
        public static int et_tare_weight = 0x7f0900fb;
        public static int et_test_result_photo = 0x7f0900fc;
        public static int et_total_count = 0x7f0900fd;
        public static int et_usage_method = 0x7f0900fe;
        public static int et_username = 0x7f0900ff;
        public static int et_vehicle_number = 0x7f090100;
        public static int et_width = 0x7f090101;
        public static int group_account = 0x7f09011c;
        public static int group_biosecurity = 0x7f09011d;
        public static int group_dashboard = 0x7f09011e;
        public static int group_farm = 0x7f090120;
        public static int group_plan = 0x7f090121;
        public static int group_sales = 0x7f090122;
        public static int iv_captcha = 0x7f09013a;
        public static int layout_has_batch = 0x7f09013f;
        public static int layout_no_batch = 0x7f090140;
        public static int nav_barn = 0x7f090186;
        public static int nav_batch = 0x7f090187;
        public static int nav_biosecurity = 0x7f090188;
        public static int nav_dashboard = 0x7f090189;
        public static int nav_feed = 0x7f09018a;
        public static int nav_feed_plan = 0x7f09018b;
        public static int nav_header_name = 0x7f09018c;
        public static int nav_header_sub = 0x7f09018d;
        public static int nav_logout = 0x7f09018e;
        public static int nav_medicine = 0x7f09018f;
        public static int nav_sales = 0x7f090190;
        public static int nav_vaccination = 0x7f090191;
        public static int nav_view = 0x7f090192;
        public static int progress_bar = 0x7f0901d0;
        public static int quick_all_batch = 0x7f0901d3;
        public static int quick_all_biosecurity = 0x7f0901d4;
        public static int quick_all_feedplan = 0x7f0901d5;
        public static int quick_all_sales = 0x7f0901d6;
        public static int quick_all_vaccination = 0x7f0901d7;
        public static int quick_batch_detail = 0x7f0901d8;
        public static int quick_consume = 0x7f0901d9;
        public static int quick_exit = 0x7f0901da;
        public static int quick_feedplan = 0x7f0901db;
        public static int quick_immunization = 0x7f0901dc;
        public static int quick_mortality = 0x7f0901dd;
        public static int recyclerView = 0x7f0901e1;
        public static int recycler_view = 0x7f0901e2;
        public static int sp_batch = 0x7f090211;
        public static int sp_doc_type = 0x7f090212;
        public static int sp_filter = 0x7f090213;
        public static int sp_medicine = 0x7f090214;
        public static int sp_status = 0x7f090215;
        public static int spinner_type = 0x7f090218;
        public static int toolbar = 0x7f090251;
        public static int tv_add = 0x7f09025d;
        public static int tv_age = 0x7f09025e;
        public static int tv_area = 0x7f09025f;
        public static int tv_avg_calc = 0x7f090260;
        public static int tv_avg_weight = 0x7f090261;
        public static int tv_barn_name_info = 0x7f090262;
        public static int tv_batch_age = 0x7f090263;
        public static int tv_batch_count = 0x7f090264;
        public static int tv_batch_death = 0x7f090265;
        public static int tv_batch_name = 0x7f090266;
        public static int tv_birth_date = 0x7f090267;
        public static int tv_capacity = 0x7f090268;
        public static int tv_consumed = 0x7f090269;
        public static int tv_current = 0x7f09026a;
        public static int tv_current_count = 0x7f09026b;
        public static int tv_date = 0x7f09026c;
        public static int tv_delivered = 0x7f09026d;
        public static int tv_dialog_title = 0x7f09026e;
        public static int tv_feed_type = 0x7f09026f;
        public static int tv_manufacturer = 0x7f090270;
        public static int tv_medicine = 0x7f090271;
        public static int tv_name = 0x7f090272;
        public static int tv_net_weight = 0x7f090273;
        public static int tv_page = 0x7f090274;
        public static int tv_planned = 0x7f090275;
        public static int tv_price = 0x7f090276;
        public static int tv_remaining = 0x7f090277;
        public static int tv_reminder = 0x7f090278;
        public static int tv_spec = 0x7f090279;
        public static int tv_status = 0x7f09027a;
        public static int tv_total_count = 0x7f09027b;
        public static int tv_total_net = 0x7f09027c;
        public static int tv_total_pigs = 0x7f09027d;
        public static int tv_type = 0x7f09027e;
    }

    public static final class layout {
        private layout() {}
        public static int activity_barn = 0x7f0c001c;
        public static int activity_batch = 0x7f0c001d;
        public static int activity_biosecurity = 0x7f0c001e;
        public static int activity_camera_monitor = 0x7f0c001f;
        public static int activity_feed = 0x7f0c0020;
        public static int activity_feed_plan = 0x7f0c0021;
        public static int activity_login = 0x7f0c0022;
        public static int activity_main = 0x7f0c0023;
        public static int activity_material_entry = 0x7f0c0024;
        public static int activity_medicine = 0x7f0c0025;
        public static int activity_onsite_sales = 0x7f0c0026;
        public static int activity_personnel_entry = 0x7f0c0027;
        public static int activity_pre_sales = 0x7f0c0028;
        public static int activity_sales_management = 0x7f0c0029;
        public static int activity_vaccination_plan = 0x7f0c002a;
        public static int dialog_add_batch = 0x7f0c003b;
        public static int dialog_barn = 0x7f0c003c;
        public static int dialog_batch = 0x7f0c003d;
        public static int dialog_batch_entry = 0x7f0c003e;
        public static int dialog_batch_exit = 0x7f0c003f;
        public static int dialog_feed = 0x7f0c0040;
        public static int dialog_feed_plan_create = 0x7f0c0041;
        public static int dialog_material_entry = 0x7f0c0042;
        public static int dialog_medicine = 0x7f0c0043;
        public static int dialog_mortality = 0x7f0c0044;
        public static int dialog_onsite_weighing = 0x7f0c0045;
        public static int dialog_personnel_entry = 0x7f0c0046;
        public static int dialog_pre_sales_doc = 0x7f0c0047;
        public static int dialog_vacc_create = 0x7f0c0048;
        public static int item_barn = 0x7f0c0049;
        public static int item_batch = 0x7f0c004a;
        public static int item_feed = 0x7f0c004b;
        public static int item_feed_plan = 0x7f0c004c;
        public static int item_medicine = 0x7f0c004d;
        public static int item_vaccination_plan = 0x7f0c004e;
        public static int nav_header = 0x7f0c0082;
    }

    public static final class menu {
        private menu() {}
        public static int drawer_menu = 0x7f0e0000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f10001c;
        public static int batch_management = 0x7f10001e;
        public static int biosecurity_management = 0x7f10001f;
        public static int feed_purchase = 0x7f10002f;
        public static int gross_weight = 0x7f100030;
        public static int healthcare_plan = 0x7f100031;
        public static int immunization_plan = 0x7f100034;
        public static int login = 0x7f100036;
        public static int logout = 0x7f100037;
        public static int material_entry = 0x7f10004a;
        public static int medicine_purchase = 0x7f10005f;
        public static int mortality_management = 0x7f100060;
        public static int password = 0x7f10009f;
        public static int personnel_entry = 0x7f1000ac;
        public static int pre_sales_docs = 0x7f1000ad;
        public static int production_management = 0x7f1000ae;
        public static int purchase_management = 0x7f1000af;
        public static int remaining_feed = 0x7f1000b0;
        public static int sales_management = 0x7f1000b1;
        public static int sales_plan = 0x7f1000b2;
        public static int temperature_humidity = 0x7f1000ba;
        public static int username = 0x7f1000bb;
        public static int vaccine_purchase = 0x7f1000bc;
        public static int water_pressure = 0x7f1000bd;
        public static int weighing = 0x7f1000be;
        public static int welcome = 0x7f1000bf;
    }

    public static final class style {
        private style() {}
        public static int Theme_ZLERP = 0x7f110272;
    }
}
