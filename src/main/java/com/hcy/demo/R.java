package com.hcy.demo;

/**
 * The code reaches a second R under this name. This class maps each field it reaches onto this
 * project's own resource (com.hongkong.dou.R) of the type its caller needs.
 */
public final class R {

    /** Layouts (setContentView and inflate). */
    public static final class string {
        public static final int jg_channel_name_p_default =
                com.hongkong.dou.R.layout.activity_doudizhu;
        public static final int jg_channel_name_p_min = com.hongkong.dou.R.layout.view_wait;
        public static final int jg_channel_name_p_high = com.hongkong.dou.R.layout.dialog_confirm;
        public static final int status_bar_notification_info_overflow =
                com.hongkong.dou.R.layout.dialog_leaderboard;
        public static final int app_name = com.hongkong.dou.R.layout.dialog_result;
        public static final int jg_channel_name_p_low = com.hongkong.dou.R.layout.item_result;
    }

    /** The TextView of the no-play toast (findViewById). */
    public static final class layout {
        public static final int jpush_popwin_layout = com.hongkong.dou.R.id.toast_text;
    }

    /** Animations (AnimationUtils.loadAnimation). */
    public static final class attr {
        public static final int fontProviderFetchStrategy = com.hongkong.dou.R.anim.timer_flash;
        public static final int fontProviderAuthority = com.hongkong.dou.R.anim.count_shake;
        public static final int fontProviderFetchTimeout = com.hongkong.dou.R.anim.slide_across;
        public static final int font = com.hongkong.dou.R.anim.plane_fly;
        public static final int fontStyle = com.hongkong.dou.R.anim.rocket_rise;
    }

    /** Colours (getColor). */
    public static final class drawable {
        public static final int notification_tile_bg = com.hongkong.dou.R.color.count_warn;
        public static final int ic_launcher_foreground = com.hongkong.dou.R.color.name_normal;
    }
}
