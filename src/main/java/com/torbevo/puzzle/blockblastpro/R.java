package com.torbevo.puzzle.blockblastpro;

public final class R {
    private R() {}

    public static final class color {
        public static int accent_color = 2131034137;
        public static int black = 2131034146;
        public static int block_blue = 2131034147;
        public static int block_green = 2131034148;
        public static int block_orange = 2131034149;
        public static int block_purple = 2131034150;
        public static int block_red = 2131034151;
        public static int block_yellow = 2131034152;
        public static int button_background = 2131034163;
        public static int colorPrimary = 2131034172;
        public static int colorPrimaryDark = 2131034173;
        public static int combo_text_color = 2131034174;
        public static int gridLineColor = 2131034232;
        public static int grid_background = 2131034233;
        public static int grid_box_dark_blue = 2131034234;
        public static int grid_cell_black = 2131034235;
        public static int grid_cell_border_blue = 2131034236;
        public static int grid_cell_deep_blue = 2131034237;
        public static int grid_cell_navy_blue = 2131034238;
        public static int main_background = 2131034676;
        public static int main_grid_background = 2131034677;
        public static int score_yellow = 2131034909;
        public static int text_light = 2131034920;
        public static int white = 2131034923;

        private color() {}
    }

    public static final class dimen {
        public static int grid_margin = 2131099797;

        private dimen() {}
    }

    public static final class drawable {
        public static int _cell_green = 2131165225;
        public static int bg_black_circle = 2131165309;
        public static int block_cell_blue = 2131165310;
        public static int block_cell_green = 2131165311;
        public static int block_cell_orange = 2131165312;
        public static int block_cell_purple = 2131165313;
        public static int block_cell_red = 2131165314;
        public static int block_cell_yellow = 2131165315;
        public static int button_background = 2131165324;
        public static int cell_highlight = 2131165325;
        public static int cell_line_clear_highlight = 2131165326;
        public static int grid_cell_background = 2131165353;
        public static int ic_bomb = 2131165355;
        public static int ic_coin = 2131165364;
        public static int ic_crown = 2131165365;
        public static int ic_diamond = 2131165366;
        public static int ic_gem = 2131165367;
        public static int ic_heart = 2131165368;
        public static int ic_lightning = 2131165372;
        public static int ic_settings = 2131165381;
        public static int ic_shield = 2131165382;
        public static int ic_star = 2131165383;
        public static int ic_launcher_background = 2131165370;
        public static int ic_launcher_foreground = 2131165371;
        public static int main_grid_background = 2131165396;
        public static int rounded_corner = 2131165458;
        public static int special_item_stroke = 2131165459;

        private drawable() {}
    }

    public static final class id {
        public static int about_us_button = 2131230734;
        public static int adView = 2131230792;
        public static int animated_blocks_container = 2131230803;
        public static int background_music_switch = 2131230814;
        public static int big_score_textview = 2131230821;
        public static int block_blue = 2131230822;
        public static int block_green = 2131230823;
        public static int block_pieces_layout = 2131230824;
        public static int block_purple = 2131230825;
        public static int block_red = 2131230826;
        public static int block_yellow = 2131230827;
        public static int classic_mode_card = 2131230856;
        public static int combo_text = 2131230863;
        public static int contact_us_button = 2131230867;
        public static int daily_challenge_card = 2131230881;
        public static int dialog_message = 2131230896;
        public static int dialog_top_icon = 2131230897;
        public static int error_message = 2131230927;
        public static int error_view = 2131230928;
        public static int final_score_textview = 2131230938;
        public static int game_grid = 2131230951;
        public static int game_grid_card = 2131230952;
        public static int game_mode_textview = 2131230953;
        public static int game_over_title = 2131230954;
        public static int game_subtitle = 2131230955;
        public static int game_subtitle_textview = 2131230956;
        public static int game_title = 2131230957;
        public static int game_title_textview = 2131230958;
        public static int high_score_dialog_textview = 2131230970;
        public static int high_score_layout = 2131230971;
        public static int high_score_textview = 2131230972;
        public static int leaderboard_card = 2131230997;
        public static int leaderboard_recyclerview = 2131230998;
        public static int level_goals_layout = 2131231002;
        public static int level_mode_card = 2131231003;
        public static int level_number_textview = 2131231004;
        public static int level_targets_layout = 2131231005;
        public static int levels_recyclerview = 2131231006;
        public static int loading_text = 2131231013;
        public static int loading_view = 2131231014;
        public static int lock_icon = 2131231015;
        public static int main = 2131231017;
        public static int mode_classic = 2131231046;
        public static int mode_daily = 2131231047;
        public static int mode_leaderboard = 2131231048;
        public static int mode_level = 2131231049;
        public static int mode_time_attack = 2131231050;
        public static int mode_your_level = 2131231051;
        public static int music_volume_seekbar = 2131231083;
        public static int music_volume_text = 2131231084;
        public static int player_name_edittext = 2131231135;
        public static int player_name_textview = 2131231136;
        public static int privacy_policy_button = 2131231140;
        public static int privacy_policy_text_view = 2131231141;
        public static int rank_textview = 2131231145;
        public static int restart_button = 2131231149;
        public static int retry_button = 2131231150;
        public static int score_textview = 2131231162;
        public static int settings_button = 2131231182;
        public static int share_button = 2131231183;
        public static int sound_effects_switch = 2131231198;
        public static int sound_volume_seekbar = 2131231199;
        public static int sound_volume_text = 2131231200;
        public static int terms_button = 2131231241;
        public static int time_attack_card = 2131231259;
        public static int timer_textview = 2131231260;
        public static int title_textview = 2131231264;
        public static int top_bar = 2131231268;
        public static int tutorial_got_it = 2131231281;
        public static int tutorial_message = 2131231282;
        public static int tutorial_title = 2131231283;
        public static int your_level_card = 2131231310;

        private id() {}
    }

    public static final class layout {
        public static int activity_about_us = 2131427356;
        public static int activity_contact_us = 2131427357;
        public static int activity_leaderboard = 2131427358;
        public static int activity_level_selection = 2131427359;
        public static int activity_main = 2131427360;
        public static int activity_privacy_policy = 2131427361;
        public static int activity_settings = 2131427362;
        public static int activity_splash = 2131427363;
        public static int activity_terms_and_conditions = 2131427364;
        public static int dialog_enter_name = 2131427384;
        public static int dialog_game_over = 2131427385;
        public static int dialog_tutorial = 2131427386;
        public static int leaderboard_item = 2131427389;
        public static int level_item = 2131427390;

        private layout() {}
    }

    public static final class menu {
        public static int game_modes_menu = 2131558400;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {}
    }

    public static final class raw {
        public static int background_music = 2131755008;
        public static int block_clear = 2131755009;
        public static int block_place = 2131755010;
        public static int block_select = 2131755011;
        public static int button_click = 2131755012;
        public static int combo = 2131755013;
        public static int compliment_amazing = 2131755014;
        public static int compliment_awesome = 2131755015;
        public static int compliment_brilliant = 2131755016;
        public static int compliment_excellent = 2131755017;
        public static int compliment_godlike = 2131755018;
        public static int compliment_good = 2131755019;
        public static int compliment_great = 2131755020;
        public static int compliment_super = 2131755021;
        public static int compliment_sweet = 2131755022;
        public static int compliment_unbelievable = 2131755023;
        public static int compliment_unstoppable = 2131755024;
        public static int compliment_wow = 2131755025;
        public static int game_over = 2131755027;
        public static int level_complete = 2131755028;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int classic_leaderboard_title = 2131820590;
        public static int game_over = 2131820619;
        public static int gcm_defaultSenderId = 2131820620;
        public static int google_api_key = 2131820621;
        public static int google_app_id = 2131820622;
        public static int google_crash_reporting_api_key = 2131820623;
        public static int google_storage_bucket = 2131820624;
        public static int high_score_icon = 2131820626;
        public static int loading_leaderboard = 2131820629;
        public static int privacy_policy = 2131820748;
        public static int project_id = 2131820749;
        public static int restart = 2131820750;
        public static int retry = 2131820751;
        public static int settings_icon = 2131820763;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_BlockBlastPro = 2131886169;
        public static int Theme_BlockBlastPro = 2131886626;
        public static int Theme_BlockBlastPro_NoActionBar = 2131886627;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {}
    }
}
