package cn.welvarex.liveness;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 0x7f060020;
        public static final int color_orange = 0x7f060040;
        public static final int gray_background = 0x7f06005e;
        public static final int splite_line = 0x7f0600f9;
        public static final int text_black = 0x7f060100;
        public static final int text_color = 0x7f060106;
        public static final int text_notice_gray = 0x7f060109;
        public static final int white = 0x7f06010e;

        private color() {
        }
    }

    public static final class drawable {
        public static final int icon_request_progress = 0x7f0800ef;
        public static final int ic_disable_sound_ext = 0x7f0800e9;
        public static final int ic_enable_sound_ext = 0x7f0800ea;
        public static final int ic_launcher_background = 0x7f0800eb;
        public static final int welvarex_alert_bg = 0x7f080100;
        public static final int welvarex_alert_btn_left_pressed = 0x7f080101;
        public static final int welvarex_alert_btn_right_pressed = 0x7f080102;
        public static final int welvarex_alert_btn_single_pressed = 0x7f080103;
        public static final int welvarex_alertdialog_left_selector = 0x7f080104;
        public static final int welvarex_alertdialog_right_selector = 0x7f080105;
        public static final int welvarex_alertdialog_single_selector = 0x7f080106;
        public static final int welvarex_dialog_icon_glasses = 0x7f080107;
        public static final int welvarex_dialog_icon_light = 0x7f080108;
        public static final int welvarex_dialog_icon_phone = 0x7f080109;
        public static final int welvarex_dialog_icon_time = 0x7f08010a;
        // 关闭按钮
        public static final int welvarex_icon_close = 0x7f08010b;
        // 返回键按钮
        public static final int welvarex_icon_return = 0x7f08010c;
        public static final int welvarex_icon_sound_disable = 0x7f08010d;
        public static final int welvarex_icon_sound_enable = 0x7f08010e;
        public static final int welvarex_mask_background = 0x7f08010f;
        public static final int welvarex_shape_dialog_bg = 0x7f080110;
        public static final int welvarex_trans_bg = 0x7f080111;

        private drawable() {
        }
    }

    public static final class id {
        public static final int dialog_cancel = 0x7f090108;
        public static final int dialog_content = 0x7f090109;
        public static final int dialog_content_split = 0x7f09010a;
        public static final int dialog_ok = 0x7f09010b;
        public static final int dialog_title = 0x7f09010c;
        public static final int lLayout_bg = 0x7f0901ef;
        public static final int welvarex_dialog_btn = 0x7f090204;
        // 返回键
        public static final int welvarex_return_btn = 0x7f090205;
        public static final int liveness_face_round = 0x7f09020e;
        public static final int liveness_root_layout = 0x7f09020f;
        public static final int liveness_sound = 0x7f090210;
        public static final int liveness_surface_layout = 0x7f090211;

        private id() {
        }
    }

    public static final class layout {
        public static final int welvarex_activity_liveness = 0x7f0c00e8;
        public static final int welvarex_dialog_liveness_detct_fail = 0x7f0c00e9;

        private layout() {
        }
    }

    public static final class raw {
        public static final int welvarex_notice_blink = 0x7f0e0002;
        public static final int welvarex_notice_mouth = 0x7f0e0003;
        public static final int welvarex_notice_nod = 0x7f0e0004;
        // 活体检测摇头的action语音
        public static final int welvarex_notice_yaw = 0x7f0e0005;

        private raw() {
        }
    }

    public static final class string {
        public static final int dialog_detect_face_lose_tip = 0x7f0f0061;
        public static final int dialog_detect_fail = 0x7f0f0062;
        public static final int dialog_detect_fail_help_tip = 0x7f0f0063;
        public static final int dialog_detect_muli_face_tip = 0x7f0f0064;
        public static final int dialog_exit = 0x7f0f0065;
        public static final int dialog_light_enough = 0x7f0f0066;
        public static final int dialog_title_detect_fail = 0x7f0f0067;
        public static final int dialog_title_detect_interrupt = 0x7f0f0068;
        public static final int dialog_title_detect_timeout = 0x7f0f0069;
        public static final int dialog_try_again = 0x7f0f006a;

        public static final int welvarex_cancel_text = 0x7f0f009a;
        public static final int welvarex_failure_dialog_glasses_notice = 0x7f0f009b;
        public static final int welvarex_failure_dialog_light_notice = 0x7f0f009c;
        public static final int welvarex_failure_dialog_phone_notice = 0x7f0f009d;
        public static final int welvarex_ok_text = 0x7f0f009e;

        private string() {
        }
    }

    public static final class style {
        public static final int AlertDialogStyle = 0x7f100002;

        private style() {
        }
    }
}
