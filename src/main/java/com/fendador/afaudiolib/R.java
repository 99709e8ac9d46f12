package com.fendador.afaudiolib;

public final class R {
    public static final class anim {
    }

    public static final class array {
        public static final int menu_list = 2131165184;
        public static final int pref_buffer_choice_names = 2131165185;
        public static final int pref_buffer_choice_values = 2131165186;
    }

    public static final class attr {
        public static final int channel = 2130771968;
        public static final int waioChannelButton = 2130771969;
    }

    public static final class bool {
        public static final int sapa_enabled_default = 2131230720;
        public static final int sapa_enabled_master = 2131230721;
    }

    public static final class color {
        public static final int afetch_blue = 2131296256;
        public static final int afetch_darkgrey = 2131296257;
        public static final int afetch_lightgrey = 2131296258;
        public static final int afetch_red = 2131296260;
        public static final int lime = 2131296271;
        public static final int waio_grey = 2131296272;
        public static final int waio_red = 2131296273;
        public static final int waio_textcolor = 2131296274;
        public static final int waio_white = 2131296275;
    }

    public static final class dimen {
        public static final int channel_btns_bottom_margin = 2131034113;
        public static final int channel_btns_top_margin = 2131034114;
        public static final int content_layout_margin = 2131034115;
        public static final int slidingmenu_offset = 2131034116;
    }

    public static final class drawable {
    }

    public static final class id {
        public static final int menu_call = 2131361813;
        public static final int menu_email = 2131361812;
        public static final int menu_web = 2131361811;
        public static final int none = 2131361795;
    }

    public static final class integer {
        public static final int wifi_signal_level_percent_min = 2131427329;
        public static final int wifi_speed_default_min_mbps = 2131427330;
    }

    public static final class layout {
    }

    public static final class menu {
        public static final int ad_menu = 2131558400;
    }

    public static final class string {
        public static final int about = 2130968606;
        public static final int about_file = 2130968607;
        public static final int actionbar_title = 2130968608;
        public static final int ad_prompt = 2130968609;
        public static final int app_name = 2130968610;
        public static final int app_restarting = 2130968611;
        public static final int fendador_express = 2130968613;
        public static final int banner_ad_unit_id = 2130968616;
        public static final int close_app = 2130968618;
        public static final int close_app_msg = 2130968619;
        public static final int debug_settings = 2130968620;
        public static final int email_body = 2130968621;
        public static final int email_send_email = 2130968622;
        public static final int email_subject = 2130968623;
        public static final int exiting_fendador = 2130968624;
        public static final int express_mode = 2130968625;
        public static final int feedback = 2130968626;
        public static final int feedback_file = 2130968627;
        public static final int fetching_audio = 2130968628;
        public static final int filter_title_view_fendador = 2130968629;
        public static final int help = 2130968630;
        public static final int help_file = 2130968631;
        public static final int hint_percent = 2130968632;
        public static final int listening_mode_set = 2130968636;
        public static final int location_permission_denied = 2130968638;
        public static final int location_permission_success = 2130968639;
        public static final int mbps = 2130968640;
        public static final int menu_call = 2130968641;
        public static final int menu_email = 2130968642;
        public static final int menu_web = 2130968643;
        public static final int no = 2130968644;
        public static final int no_connection_msg = 2130968646;
        public static final int no_email_client = 2130968647;
        public static final int no_telephone_svc = 2130968648;
        public static final int opensl_es = 2130968649;
        public static final int pref_audio_settings = 2130968650;
        public static final int pref_buffer_default = 2130968651;
        public static final int pref_key_dbg_container = 2130968652;
        public static final int pref_key_dbgwifi_enabled = 2130968653;
        public static final int pref_key_samsung_container = 2130968654;
        public static final int pref_key_samsung_settings = 2130968655;
        public static final int pref_key_set_buffer = 2130968656;
        public static final int pref_key_set_buffer_msg = 2130968657;
        public static final int pref_key_wifi_level = 2130968658;
        public static final int pref_key_wifi_speed = 2130968659;
        public static final int pref_latency_key = 2130968660;
        public static final int pref_sapa_key = 2130968661;
        public static final int pref_sapa_summary = 2130968662;
        public static final int pref_sapa_title = 2130968663;
        public static final int pref_summary_dbgwifi = 2130968664;
        public static final int pref_title_dbgwifi = 2130968665;
        public static final int restart_app = 2130968666;
        public static final int restart_app_prompt = 2130968667;
        public static final int sapa = 2130968668;
        public static final int sapa_fail = 2130968669;
        public static final int set_wifi_level = 2130968670;
        public static final int set_wifi_speed = 2130968671;
        public static final int settings = 2130968672;
        public static final int sponsored = 2130968673;
        public static final int spotty_wifi_msg = 2130968674;
        public static final int status_badwifi = 2130968675;
        public static final int status_nowifi = 2130968676;
        public static final int status_wifioff = 2130968677;
        public static final int telephone = 2130968678;
        public static final int tv = 2130968679;
        public static final int web_site = 2130968680;
        public static final int yes = 2130968683;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] ChannelButton = new int[]{2130771968};
        public static final int[] ChannelButtonStyle = new int[]{2130771969};
        public static final int ChannelButtonStyle_waioChannelButton = 0;
        public static final int ChannelButton_channel = 0;
    }
}
