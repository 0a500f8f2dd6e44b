package com.example.zuizhongban;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static final int all_cycle = 2131492864;
        public static final int all_cycle_press = 2131492865;
        public static final int audio_animation_list_right_1 = 2131492866;
        public static final int audio_animation_list_right_2 = 2131492867;
        public static final int audio_animation_list_right_3 = 2131492868;
        public static final int bg_disc = 2131492869;
        public static final int bg_play = 2131492870;
        public static final int default_header = 2131492871;
        public static final int down_arror = 2131492872;
        public static final int ic_add = 2131492874;
        public static final int ic_ali = 2131492875;
        public static final int ic_b_logo = 2131492876;
        public static final int ic_back = 2131492877;
        public static final int ic_bg = 2131492878;
        public static final int ic_chat = 2131492879;
        public static final int ic_default_header = 2131492880;
        public static final int ic_dialog_shut = 2131492881;
        public static final int ic_doctor = 2131492882;
        public static final int ic_file = 2131492883;
        public static final int ic_h_one = 2131492884;
        public static final int ic_h_three = 2131492885;
        public static final int ic_h_two = 2131492886;
        public static final int ic_header = 2131492887;
        public static final int ic_launcher = 2131492888;
        public static final int ic_launcher_round = 2131492889;
        public static final int ic_load = 2131492890;
        public static final int ic_logo_sp = 2131492891;
        public static final int ic_main_b_one = 2131492892;
        public static final int ic_main_b_two = 2131492893;
        public static final int ic_main_c_one = 2131492894;
        public static final int ic_main_c_three = 2131492895;
        public static final int ic_main_c_two = 2131492896;
        public static final int ic_main_one = 2131492897;
        public static final int ic_main_t_main = 2131492898;
        public static final int ic_main_tab_one_select = 2131492899;
        public static final int ic_main_tab_one_unselect = 2131492900;
        public static final int ic_main_tab_two_select = 2131492901;
        public static final int ic_main_tab_two_unselect = 2131492902;
        public static final int ic_main_three = 2131492903;
        public static final int ic_main_two = 2131492904;
        public static final int ic_mkf = 2131492905;
        public static final int ic_msg = 2131492906;
        public static final int ic_msg_card = 2131492907;
        public static final int ic_msg_one = 2131492908;
        public static final int ic_msg_top_bg = 2131492909;
        public static final int ic_msg_two = 2131492910;
        public static final int ic_n_logo = 2131492911;
        public static final int ic_new_icon = 2131492912;
        public static final int ic_play_btn_next = 2131492913;
        public static final int ic_play_btn_next_pressed = 2131492914;
        public static final int ic_right = 2131492915;
        public static final int ic_search = 2131492916;
        public static final int ic_setting_three = 2131492917;
        public static final int ic_shut = 2131492918;
        public static final int ic_splash_bg = 2131492919;
        public static final int ic_tab_j_select = 2131492920;
        public static final int ic_tab_j_unselect = 2131492921;
        public static final int ic_top = 2131492922;
        public static final int ic_voice = 2131492923;
        public static final int ic_volume_1 = 2131492924;
        public static final int ic_volume_2 = 2131492925;
        public static final int ic_volume_3 = 2131492926;
        public static final int ic_volume_4 = 2131492927;
        public static final int ic_volume_5 = 2131492928;
        public static final int ic_volume_6 = 2131492929;
        public static final int ic_volume_7 = 2131492930;
        public static final int ic_volume_8 = 2131492931;
        public static final int ic_volume_cancel = 2131492932;
        public static final int ic_volume_wraning = 2131492933;
        public static final int ic_wx = 2131492934;
        public static final int me = 2131492935;
        public static final int menu = 2131492936;
        public static final int menu_press = 2131492937;
        public static final int pause = 2131492938;
        public static final int pause_press = 2131492939;
        public static final int play = 2131492940;
        public static final int play_btn_play = 2131492941;
        public static final int play_btn_play_pressed = 2131492942;
        public static final int play_btn_prev = 2131492943;
        public static final int play_btn_prev_pressed = 2131492944;
        public static final int play_mode_cycle = 2131492945;
        public static final int play_mode_cycle_pressed = 2131492946;
        public static final int play_mode_random = 2131492947;
        public static final int play_mode_random_pressed = 2131492948;
        public static final int play_mode_singel_cycle = 2131492949;
        public static final int play_mode_singel_cycle_pressed = 2131492950;
        public static final int play_pause = 2131492951;
        public static final int play_pause_pressed = 2131492952;
        public static final int play_press = 2131492953;
        public static final int random = 2131492954;
        public static final int random_press = 2131492955;
        public static final int rc_ic_volume_0 = 2131492956;
        public static final int select_bg = 2131492957;
        public static final int select_center = 2131492958;
        public static final int singer = 2131492959;
        public static final int single_cycle = 2131492960;
        public static final int single_cycle_press = 2131492961;
        public static final int test = 2131492962;
        public static final int thumb_png = 2131492963;
        public static final int vip = 2131492964;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int a = 2131623936;
        public static final int video = 2131623938;

        private raw() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    public static final class attr {
        public static final int ProgressText_color = 2130903040;
        public static final int activeColor = 2130903079;
        public static final int circFrameColor = 2130903223;
        public static final int circSolidColor = 2130903224;
        public static final int direction = 2130903350;
        public static final int inactiveColor = 2130903502;
        public static final int indicatorSize = 2130903514;
        public static final int isRepeat = 2130903520;
        public static final int marqueebackground = 2130903651;
        public static final int progressColor = 2130903799;
        public static final int round_menu_centerColor = 2130903830;
        public static final int round_menu_collapsedRadius = 2130903831;
        public static final int round_menu_duration = 2130903832;
        public static final int round_menu_expandedRadius = 2130903833;
        public static final int round_menu_item_anim_delay = 2130903834;
        public static final int round_menu_item_width = 2130903835;
        public static final int round_menu_roundColor = 2130903836;
        public static final int speed = 2130903897;
        public static final int startPoint = 2130903916;
        public static final int textSize = 2130904014;
        public static final int textcolor = 2130904016;

        private attr() {
        }
    }

    public static final class color {
        public static final int active_indicator = 2131034139;
        public static final int black = 2131034146;
        public static final int colorAccent = 2131034160;
        public static final int colorDividerGray = 2131034161;
        public static final int colorPrimary = 2131034162;
        public static final int common_char_line = 2131034163;
        public static final int common_line_chartview_scal = 2131034164;
        public static final int common_point_line = 2131034165;
        public static final int common_tab_btn = 2131034166;
        public static final int common_text_gray = 2131034167;
        public static final int common_top_bg = 2131034168;
        public static final int gray_dark_ff = 2131034218;
        public static final int gray_light_ff = 2131034219;
        public static final int grey50 = 2131034220;
        public static final int inactive_indicator = 2131034223;
        public static final int main_blue = 2131034224;
        public static final int purple_200 = 2131034363;
        public static final int purple_500 = 2131034364;
        public static final int purple_700 = 2131034365;
        public static final int teal_200 = 2131034388;
        public static final int teal_700 = 2131034389;
        public static final int text_bg = 2131034392;
        public static final int text_bg_two = 2131034393;
        public static final int text_select = 2131034394;
        public static final int text_unselect = 2131034395;
        public static final int transparency = 2131034398;
        public static final int tv_select = 2131034399;
        public static final int tv_unselect = 2131034400;
        public static final int white = 2131034401;

        private color() {
        }
    }

    public static final class dimen {
        public static final int grid_expected_size = 2131099811;
        public static final int indicator_size = 2131099820;
        public static final int nav_title_text_size = 2131100054;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ali_bg = 2131165270;
        public static final int bg_voice_popup = 2131165275;
        public static final int btn_bg = 2131165277;
        public static final int btn_flow_bg = 2131165282;
        public static final int btn_flow_reset_bg = 2131165283;
        public static final int btn_line_selector = 2131165284;
        public static final int bubble_details = 2131165289;
        public static final int circle = 2131165290;
        public static final int corner_voice_style = 2131165291;
        public static final int delete_bg = 2131165292;
        public static final int dialog_pay_bg = 2131165298;
        public static final int edit_cursor_color = 2131165338;
        public static final int flow_circle = 2131165339;
        public static final int ic_launcher_background = 2131165342;
        public static final int ic_launcher_foreground = 2131165343;
        public static final int item_main_select = 2131165350;
        public static final int item_main_unselect = 2131165351;
        public static final int lined_diagram = 2131165352;
        public static final int main_bg = 2131165353;
        public static final int play_btn_next_selector = 2131165387;
        public static final int recore_bg = 2131165450;
        public static final int search_bg_stroke_shape = 2131165454;
        public static final int seekbar_style = 2131165455;
        public static final int select_bg = 2131165456;
        public static final int selector_menu = 2131165457;
        public static final int selector_pause_bar = 2131165458;
        public static final int selector_play_bar = 2131165459;
        public static final int selector_play_btn_pause = 2131165460;
        public static final int selector_play_btn_play = 2131165461;
        public static final int selector_play_btn_play_pause = 2131165462;
        public static final int selector_play_btn_prev = 2131165463;
        public static final int selector_play_mode_cycle = 2131165464;
        public static final int selector_play_mode_random = 2131165465;
        public static final int selector_play_mode_single_cycle = 2131165466;
        public static final int selector_play_pause_bar = 2131165467;
        public static final int shape_bottom_sheet_dialog = 2131165468;
        public static final int shape_edit = 2131165469;
        public static final int shape_for_send = 2131165470;
        public static final int shape_login = 2131165471;
        public static final int shape_mychat_helper_pop = 2131165472;
        public static final int shape_mychat_pop = 2131165473;
        public static final int sort_text_bg = 2131165495;
        public static final int splash_bg = 2131165496;
        public static final int tab_select_ce = 2131165497;
        public static final int tab_select_main = 2131165498;
        public static final int tab_select_moudle = 2131165499;
        public static final int unselect_bg = 2131165505;
        public static final int update_bg = 2131165506;
        public static final int wx_bg = 2131165507;

        private drawable() {
        }
    }

    public static final class id {
        public static final int banner = 2131230814;
        public static final int banner_image = 2131230815;
        public static final int bar_edit_text = 2131230817;
        public static final int btn = 2131230834;
        public static final int btn_Login = 2131230837;
        public static final int btn_login = 2131230842;
        public static final int btn_register = 2131230845;
        public static final int card3 = 2131230852;
        public static final int card4 = 2131230853;
        public static final int card5 = 2131230854;
        public static final int card_load = 2131230855;
        public static final int cb = 2131230857;
        public static final int countdownProgressView = 2131230895;
        public static final int dialog_check = 2131230921;
        public static final int emotion_button = 2131230945;
        public static final int end = 2131230946;
        public static final int et = 2131230951;
        public static final int et_account = 2131230952;
        public static final int et_code = 2131230953;
        public static final int et_mobile = 2131230954;
        public static final int et_nick = 2131230955;
        public static final int et_password = 2131230956;
        public static final int et_phone = 2131230957;
        public static final int fl1 = 2131230970;
        public static final int fl2 = 2131230971;
        public static final int fl_all = 2131230972;
        public static final int fl_big = 2131230973;
        public static final int fl_kh = 2131230974;
        public static final int fl_new = 2131230975;
        public static final int fl_old = 2131230976;
        public static final int fl_person = 2131230977;
        public static final int fl_root = 2131230978;
        public static final int fl_sign = 2131230979;
        public static final int fl_sug = 2131230980;
        public static final int fl_voice = 2131230981;
        public static final int fl_xy = 2131230982;
        public static final int fl_zx = 2131230983;
        public static final int img_voice = 2131231016;
        public static final int iv = 2131231024;
        public static final int iv1 = 2131231025;
        public static final int iv2 = 2131231026;
        public static final int iv3 = 2131231027;
        public static final int iv_ali = 2131231032;
        public static final int iv_bg = 2131231034;
        public static final int iv_chat = 2131231035;
        public static final int iv_item_member_data = 2131231037;
        public static final int iv_select = 2131231044;
        public static final int iv_shut = 2131231045;
        public static final int iv_wx = 2131231046;
        public static final int left = 2131231051;
        public static final int ll_1 = 2131231059;
        public static final int ll_2 = 2131231060;
        public static final int ll_3 = 2131231061;
        public static final int ll_already = 2131231062;
        public static final int ll_root = 2131231064;
        public static final int ll_to_old = 2131231065;
        public static final int photoView = 2131231170;
        public static final int player = 2131231172;
        public static final int rb1 = 2131231198;
        public static final int rb2 = 2131231199;
        public static final int rc_audio_state_image = 2131231200;
        public static final int rc_audio_state_text = 2131231201;
        public static final int rc_audio_timer = 2131231202;
        public static final int relative_chat_content = 2131231205;
        public static final int rg = 2131231207;
        public static final int right = 2131231208;
        public static final int rv = 2131231220;
        public static final int rv_chat = 2131231221;
        public static final int rv_member_data = 2131231222;
        public static final int start = 2131231286;
        public static final int switchCameraButton = 2131231310;
        public static final int tab_main = 2131231313;
        public static final int text_send = 2131231341;
        public static final int textureView = 2131231348;
        public static final int tv = 2131231372;
        public static final int tv1 = 2131231373;
        public static final int tv2 = 2131231374;
        public static final int tv3 = 2131231375;
        public static final int tv_cancel = 2131231380;
        public static final int tv_chat = 2131231381;
        public static final int tv_confirm = 2131231382;
        public static final int tv_data = 2131231386;
        public static final int tv_dialog_ident_name = 2131231388;
        public static final int tv_dialog_name = 2131231389;
        public static final int tv_float = 2131231391;
        public static final int tv_get_code = 2131231393;
        public static final int tv_item_name = 2131231394;
        public static final int tv_login = 2131231395;
        public static final int tv_member_price = 2131231397;
        public static final int tv_member_use_bag = 2131231398;
        public static final int tv_msg = 2131231399;
        public static final int tv_name = 2131231400;
        public static final int tv_out_login = 2131231402;
        public static final int tv_player = 2131231404;
        public static final int tv_price = 2131231405;
        public static final int tv_record = 2131231407;
        public static final int tv_reset = 2131231408;
        public static final int tv_result = 2131231409;
        public static final int tv_send = 2131231411;
        public static final int tv_sign = 2131231412;
        public static final int tv_title = 2131231413;
        public static final int tv_vip = 2131231415;
        public static final int tv_xy = 2131231416;
        public static final int tv_xy1 = 2131231417;
        public static final int tv_y1 = 2131231418;
        public static final int tv_y2 = 2131231419;
        public static final int txt_chat = 2131231420;
        public static final int txt_pation_name = 2131231421;
        public static final int txt_time = 2131231422;
        public static final int vp_main = 2131231446;
        public static final int web = 2131231447;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_become_member = 2131427356;
        public static final int activity_chat = 2131427357;
        public static final int activity_chat_list = 2131427358;
        public static final int activity_detail_chat = 2131427359;
        public static final int activity_home = 2131427360;
        public static final int activity_login_select = 2131427361;
        public static final int activity_main = 2131427362;
        public static final int activity_manger = 2131427363;
        public static final int activity_prepare = 2131427364;
        public static final int activity_register = 2131427365;
        public static final int activity_result = 2131427366;
        public static final int activity_select_member = 2131427367;
        public static final int activity_select_pic = 2131427368;
        public static final int activity_sms_login = 2131427369;
        public static final int activity_splash = 2131427370;
        public static final int activity_sug = 2131427371;
        public static final int activity_upload = 2131427373;
        public static final int activity_xy = 2131427374;
        public static final int banner_item = 2131427375;
        public static final int custom_progress_dialog_layout = 2131427377;
        public static final int dialog_big = 2131427393;
        public static final int dialog_load = 2131427394;
        public static final int dialog_pay = 2131427395;
        public static final int dialog_update = 2131427396;
        public static final int dialog_user_xy = 2131427397;
        public static final int dialog_vip_xy = 2131427398;
        public static final int dialog_xy = 2131427399;
        public static final int explanation_layout = 2131427408;
        public static final int fragment_ce = 2131427409;
        public static final int fragment_main = 2131427410;
        public static final int fragment_msg = 2131427411;
        public static final int item_chat_list = 2131427412;
        public static final int item_chat_msg = 2131427413;
        public static final int item_chat_other_msg = 2131427414;
        public static final int item_flow_main = 2131427415;
        public static final int item_main = 2131427416;
        public static final int item_member_data = 2131427417;
        public static final int item_slelect_member = 2131427418;
        public static final int item_slelect_pic = 2131427419;
        public static final int layout_floating_window = 2131427420;
        public static final int popup_audio_wi_vo = 2131427472;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689499;
        public static final int errcode_cancel = 2131689516;
        public static final int errcode_deny = 2131689517;
        public static final int errcode_success = 2131689518;
        public static final int errcode_unknown = 2131689519;
        public static final int errcode_unsupported = 2131689520;
        public static final int voice_cancel = 2131689671;
        public static final int voice_failure = 2131689672;
        public static final int voice_rec = 2131689673;
        public static final int voice_short = 2131689674;

        private string() {
        }
    }

    public static final class anim {
        public static final int anim_in = 2130771980;
        public static final int anim_out = 2130771981;
        public static final int dialog_enter = 2130771998;
        public static final int dialog_exit = 2130771999;

        private anim() {
        }
    }

    public static final class style {
        public static final int ActionSheetDialogStyle = 2131755008;
        public static final int BottomSheetDialog = 2131755239;
        public static final int Theme_SaleMangeProject = 2131755486;
        public static final int bottomSheetStyleWrapper = 2131755742;
        public static final int customProgressDialog = 2131755743;
        public static final int dialogAnim = 2131755744;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CountDownProgress_ProgressText_color = 0;
        public static final int CountDownProgress_circFrameColor = 1;
        public static final int CountDownProgress_circSolidColor = 2;
        public static final int CountDownProgress_progressColor = 3;
        public static final int IndicatorView_activeColor = 0;
        public static final int IndicatorView_inactiveColor = 1;
        public static final int IndicatorView_indicatorSize = 2;
        public static final int MarqueeView_direction = 0;
        public static final int MarqueeView_isRepeat = 1;
        public static final int MarqueeView_marqueebackground = 2;
        public static final int MarqueeView_speed = 3;
        public static final int MarqueeView_startPoint = 4;
        public static final int MarqueeView_textSize = 5;
        public static final int MarqueeView_textcolor = 6;
        public static final int YRoundelMenu_round_menu_centerColor = 0;
        public static final int YRoundelMenu_round_menu_collapsedRadius = 1;
        public static final int YRoundelMenu_round_menu_duration = 2;
        public static final int YRoundelMenu_round_menu_expandedRadius = 3;
        public static final int YRoundelMenu_round_menu_item_anim_delay = 4;
        public static final int YRoundelMenu_round_menu_item_width = 5;
        public static final int YRoundelMenu_round_menu_roundColor = 6;
        public static final int[] CountDownProgress = {R.attr.ProgressText_color, R.attr.circFrameColor, R.attr.circSolidColor, R.attr.progressColor};
        public static final int[] IndicatorView = {R.attr.activeColor, R.attr.inactiveColor, R.attr.indicatorSize};
        public static final int[] MarqueeView = {R.attr.direction, R.attr.isRepeat, R.attr.marqueebackground, R.attr.speed, R.attr.startPoint, R.attr.textSize, R.attr.textcolor};
        public static final int[] YRoundelMenu = {R.attr.round_menu_centerColor, R.attr.round_menu_collapsedRadius, R.attr.round_menu_duration, R.attr.round_menu_expandedRadius, R.attr.round_menu_item_anim_delay, R.attr.round_menu_item_width, R.attr.round_menu_roundColor};

        private styleable() {
        }
    }
}
