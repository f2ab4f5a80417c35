package com.valrono.xingzhan;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class drawable {
        public static final int add = 2130837504;
        public static final int add_selector = 2130837505;
        public static final int add_touch = 2130837506;
        public static final int baseline = 2130837507;
        public static final int buttom_bg = 2130837508;
        public static final int button = 2130837509;
        public static final int button_generate = 2130837510;
        public static final int button_generate_touch = 2130837511;
        public static final int button_selector = 2130837512;
        public static final int button_touch = 2130837513;
        public static final int clear = 2130837514;
        public static final int clear_selector = 2130837515;
        public static final int clear_touch = 2130837516;
        public static final int complete = 2130837517;
        public static final int content_bg = 2130837518;
        public static final int delete = 2130837519;
        public static final int delete_selector = 2130837520;
        public static final int delete_touch = 2130837521;
        public static final int generate = 2130837522;
        public static final int generate_selector = 2130837523;
        public static final int generate_touch = 2130837524;
        public static final int gray = 2130837525;
        public static final int help = 2130837526;
        public static final int help_selector = 2130837527;
        public static final int help_touch = 2130837528;
        public static final int history_bg = 2130837529;
        public static final int home = 2130837530;
        public static final int home_touch = 2130837531;
        public static final int ic_launcher = 2130837532;
        public static final int input = 2130837533;
        public static final int input_begin = 2130837534;
        public static final int item_bg = 2130837535;
        public static final int item_title = 2130837536;
        public static final int logo = 2130837537;
        public static final int msg_bg_blue = 2130837538;
        public static final int msg_bg_green = 2130837539;
        public static final int msg_bg_red = 2130837540;
        public static final int progess = 2130837541;
        public static final int progress_circle = 2130837542;
        public static final int select = 2130837543;
        public static final int select_bg = 2130837544;
        public static final int setting = 2130837545;
        public static final int setting_touch = 2130837546;
        public static final int title = 2130837547;
        public static final int title_bg = 2130837548;
        public static final int title_help = 2130837549;
        public static final int title_help_selector = 2130837550;
        public static final int title_help_touch = 2130837551;
        public static final int title_home = 2130837552;
        public static final int title_home_selector = 2130837553;
        public static final int title_home_touch = 2130837554;
        public static final int txtbg = 2130837555;
    }

    public static final class id {
        public static final int IMEITxt = 2131165218;
        public static final int addBtn = 2131165208;
        public static final int buttomLayout = 2131165184;
        public static final int cityLayout = 2131165196;
        public static final int clearBtn = 2131165207;
        public static final int content = 2131165185;
        public static final int deleteBtn = 2131165209;
        public static final int generateBtn = 2131165201;
        public static final int generateIV = 2131165190;
        public static final int generateLayout = 2131165189;
        public static final int generateTxt = 2131165191;
        public static final int helpBtn = 2131165211;
        public static final int historyNumTxt = 2131165203;
        public static final int homeIV = 2131165187;
        public static final int homeLayout = 2131165186;
        public static final int homeTxt = 2131165188;
        public static final int importBtn = 2131165206;
        public static final int keyEdt = 2131165213;
        public static final int keyTxt = 2131165216;
        public static final int msgIV = 2131165204;
        public static final int msgLayout = 2131165198;
        public static final int msgTxt = 2131165205;
        public static final int numEdt = 2131165197;
        public static final int progressBar = 2131165200;
        public static final int provinceLayout = 2131165195;
        public static final int regLayout1 = 2131165212;
        public static final int regLayout2 = 2131165215;
        public static final int registerBtn = 2131165214;
        public static final int resultTxt = 2131165199;
        public static final int settingIV = 2131165193;
        public static final int settingLayout = 2131165192;
        public static final int settingTxt = 2131165194;
        public static final int statusTxt = 2131165217;
        public static final int titleLayout = 2131165210;
        public static final int totleNumTxt = 2131165202;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int generate_layout = 2130903041;
        public static final int home_layout = 2130903042;
        public static final int setting_layout = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int activate_url = 2131034113;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int myProgressBarStyle = 2131099650;
    }
}
