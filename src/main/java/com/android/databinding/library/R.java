package com.android.databinding.library;

public final class R {

    public static final class attr {
        public static final int font = 2130968800;
        public static final int fontProviderAuthority = 2130968802;
        public static final int fontProviderCerts = 2130968803;
        public static final int fontProviderFetchStrategy = 2130968804;
        public static final int fontProviderFetchTimeout = 2130968805;
        public static final int fontProviderPackage = 2130968806;
        public static final int fontProviderQuery = 2130968807;
        public static final int fontStyle = 2130968808;
        public static final int fontWeight = 2130968810;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099845;
        public static final int notification_icon_bg_color = 2131099846;
        public static final int ripple_material_light = 2131099859;
        public static final int secondary_text_default_material_light = 2131099863;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165273;
        public static final int compat_button_inset_vertical_material = 2131165274;
        public static final int compat_button_padding_horizontal_material = 2131165275;
        public static final int compat_button_padding_vertical_material = 2131165276;
        public static final int compat_control_corner_material = 2131165277;
        public static final int notification_action_icon_size = 2131165452;
        public static final int notification_action_text_size = 2131165453;
        public static final int notification_big_circle_margin = 2131165454;
        public static final int notification_content_margin_start = 2131165455;
        public static final int notification_large_icon_height = 2131165456;
        public static final int notification_large_icon_width = 2131165457;
        public static final int notification_main_column_padding_top = 2131165458;
        public static final int notification_media_narrow_margin = 2131165459;
        public static final int notification_right_icon_size = 2131165460;
        public static final int notification_right_side_padding_top = 2131165461;
        public static final int notification_small_icon_background_padding = 2131165462;
        public static final int notification_small_icon_size_as_large = 2131165463;
        public static final int notification_subtext_size = 2131165464;
        public static final int notification_top_pad = 2131165465;
        public static final int notification_top_pad_large_text = 2131165466;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231126;
        public static final int notification_bg = 2131231127;
        public static final int notification_bg_low = 2131231128;
        public static final int notification_bg_low_normal = 2131231129;
        public static final int notification_bg_low_pressed = 2131231130;
        public static final int notification_bg_normal = 2131231131;
        public static final int notification_bg_normal_pressed = 2131231132;
        public static final int notification_icon_background = 2131231133;
        public static final int notification_template_icon_bg = 2131231134;
        public static final int notification_template_icon_low_bg = 2131231135;
        public static final int notification_tile_bg = 2131231136;
        public static final int notify_panel_notification_icon_bg = 2131231137;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296282;
        public static final int action_divider = 2131296284;
        public static final int action_image = 2131296286;
        public static final int action_text = 2131296301;
        public static final int actions = 2131296302;
        public static final int async = 2131296369;
        public static final int blocking = 2131296375;
        public static final int chronometer = 2131296410;
        public static final int dataBinding = 2131296439;
        public static final int forever = 2131296550;
        public static final int icon = 2131296595;
        public static final int icon_group = 2131296598;
        public static final int info = 2131296626;
        public static final int italic = 2131296638;
        public static final int line1 = 2131296689;
        public static final int line3 = 2131296690;
        public static final int normal = 2131296819;
        public static final int notification_background = 2131296821;
        public static final int notification_main_column = 2131296822;
        public static final int notification_main_column_container = 2131296823;
        public static final int right_icon = 2131296963;
        public static final int right_side = 2131296964;
        public static final int text = 2131297104;
        public static final int text2 = 2131297105;
        public static final int time = 2131297125;
        public static final int title = 2131297127;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361810;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493083;
        public static final int notification_action_tombstone = 2131493084;
        public static final int notification_template_custom_big = 2131493091;
        public static final int notification_template_icon_group = 2131493092;
        public static final int notification_template_part_chronometer = 2131493096;
        public static final int notification_template_part_time = 2131493097;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131756088;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820866;
        public static final int TextAppearance_Compat_Notification_Info = 2131820867;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820869;
        public static final int TextAppearance_Compat_Notification_Time = 2131820872;
        public static final int TextAppearance_Compat_Notification_Title = 2131820874;
        public static final int Widget_Compat_NotificationActionContainer = 2131821044;
        public static final int Widget_Compat_NotificationActionText = 2131821045;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968800, 2130968808, 2130968809, 2130968810, 2130969144};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }

    private R() {
    }
}
