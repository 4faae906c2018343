package com.welderia.publish_module;

public final class R {
    private R() {

    }


    public static final class string {
        public static int welderia_click_retry = 2131689712;

        public static int welderia_load_fail = 2131689713;

        public static int welderia_play_page_bottom_hint = 2131689714;

        public static int welderia_video_error = 2131689715;

        public static int psssdk_detail_desc = 2131689716;

        public static int psssdk_detail_title = 2131689717;

        public static int psssdk_process_state_end = 2131689718;

        public static int psssdk_process_state_not_end = 2131689719;

        private string() {

        }
    }

    public static final class layout {
        public static int welderia_detail_fragment = 2131427475;

        public static int welderia_play_detail_item = 2131427476;

        public static int welderia_view_error = 2131427477;

        private layout() {

        }
    }

    public static final class drawable {
        public static int welderia_draw_progress = 2131165568;

        public static int welderia_draw_thumb_normal = 2131165569;

        public static int welderia_icon_back = 2131165570;

        public static int welderia_icon_play = 2131165571;

        public static int welderia_icon_shortplay = 2131165572;

        public static int welderia_progress = 2131165573;

        public static int welderia_progress_blue = 2131165574;

        public static int welderia_progress_drag = 2131165575;

        public static int welderia_progress_drag_blue = 2131165576;

        public static int welderia_shape_error_btn = 2131165577;

        public static int welderia_thumb_dragged = 2131165578;

        public static int welderia_thumb_normal = 2131165579;

        private drawable() {

        }
    }

    public static final class id {
        public static int fl_custom_view = 2131230946;

        public static int welderia_detail_bottom_container = 2131231245;

        public static int welderia_detail_close = 2131231246;

        public static int welderia_detail_page_title = 2131231247;

        public static int welderia_error_btn = 2131231248;

        public static int welderia_error_tip = 2131231249;

        public static int welderia_error_view = 2131231250;

        public static int welderia_item_video_play = 2131231251;

        public static int welderia_load_view = 2131231252;

        public static int welderia_shortplay_desc = 2131231253;

        public static int welderia_shortplay_title = 2131231254;

        public static int welderia_video_cover_item = 2131231255;

        public static int welderia_video_progress_bar = 2131231256;

        public static int welderia_video_texture_view = 2131231257;

        public static int welderia_vp2 = 2131231258;

        public static int vp_container = 2131231392;

        private id() {

        }
    }
}
