package com.mimevio.umengsdk;

public final class R {
    public static final class anim {
        public static final int umeng_fb_slide_in_from_left=0x7f04000d;
        public static final int umeng_fb_slide_in_from_right=0x7f04000e;
        public static final int umeng_fb_slide_out_from_left=0x7f04000f;
        public static final int umeng_fb_slide_out_from_right=0x7f040010;
    }
    public static final class drawable {
        public static final int umeng_common_gradient_green=0x7f020137;
        public static final int umeng_common_gradient_orange=0x7f020138;
        public static final int umeng_common_gradient_red=0x7f020139;
        public static final int umeng_fb_arrow_right=0x7f02013a;
        public static final int umeng_fb_back_normal=0x7f02013b;
        public static final int umeng_fb_back_selected=0x7f02013c;
        public static final int umeng_fb_back_selector=0x7f02013d;
        public static final int umeng_fb_bar_bg=0x7f02013e;
        public static final int umeng_fb_btn_bg_selector=0x7f02013f;
        public static final int umeng_fb_conversation_bg=0x7f020140;
        public static final int umeng_fb_gradient_green=0x7f020141;
        public static final int umeng_fb_gradient_orange=0x7f020142;
        public static final int umeng_fb_gray_frame=0x7f020143;
        public static final int umeng_fb_list_item=0x7f020144;
        public static final int umeng_fb_list_item_pressed=0x7f020145;
        public static final int umeng_fb_list_item_selector=0x7f020146;
        public static final int umeng_fb_logo=0x7f020147;
        public static final int umeng_fb_point_new=0x7f020148;
        public static final int umeng_fb_point_normal=0x7f020149;
        public static final int umeng_fb_reply_left_bg=0x7f02014a;
        public static final int umeng_fb_reply_right_bg=0x7f02014b;
        public static final int umeng_fb_see_list_normal=0x7f02014c;
        public static final int umeng_fb_see_list_pressed=0x7f02014d;
        public static final int umeng_fb_see_list_selector=0x7f02014e;
        public static final int umeng_fb_statusbar_icon=0x7f02014f;
        public static final int umeng_fb_submit_selector=0x7f020150;
        public static final int umeng_fb_tick_normal=0x7f020151;
        public static final int umeng_fb_tick_selected=0x7f020152;
        public static final int umeng_fb_tick_selector=0x7f020153;
        public static final int umeng_fb_top_banner=0x7f020154;
        public static final int umeng_fb_user_bubble=0x7f020155;
        public static final int umeng_fb_write_normal=0x7f020156;
        public static final int umeng_fb_write_pressed=0x7f020157;
        public static final int umeng_fb_write_selector=0x7f020158;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020159;
        public static final int umeng_update_btn_check_off_holo_light=0x7f02015a;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f02015b;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f02015c;
        public static final int umeng_update_btn_check_on_holo_light=0x7f02015d;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f02015e;
        public static final int umeng_update_button_cancel_bg_focused=0x7f02015f;
        public static final int umeng_update_button_cancel_bg_normal=0x7f020160;
        public static final int umeng_update_button_cancel_bg_selector=0x7f020161;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020162;
        public static final int umeng_update_button_check_selector=0x7f020163;
        public static final int umeng_update_button_close_bg_selector=0x7f020164;
        public static final int umeng_update_button_ok_bg_focused=0x7f020165;
        public static final int umeng_update_button_ok_bg_normal=0x7f020166;
        public static final int umeng_update_button_ok_bg_selector=0x7f020167;
        public static final int umeng_update_button_ok_bg_tap=0x7f020168;
        public static final int umeng_update_close_bg_normal=0x7f020169;
        public static final int umeng_update_close_bg_tap=0x7f02016a;
        public static final int umeng_update_dialog_bg=0x7f02016b;
        public static final int umeng_update_title_bg=0x7f02016c;
        public static final int umeng_update_wifi_disable=0x7f02016d;
    }
    public static final class id {
        public static final int umeng_common_icon_view=0x7f0900f8;
        public static final int umeng_common_notification=0x7f0900fc;
        public static final int umeng_common_notification_controller=0x7f0900f9;
        public static final int umeng_common_progress_bar=0x7f0900ff;
        public static final int umeng_common_progress_text=0x7f0900fe;
        public static final int umeng_common_rich_notification_cancel=0x7f0900fb;
        public static final int umeng_common_rich_notification_continue=0x7f0900fa;
        public static final int umeng_common_title=0x7f0900fd;
        public static final int umeng_fb_back=0x7f090101;
        public static final int umeng_fb_contact_header=0x7f090100;
        public static final int umeng_fb_contact_info=0x7f090103;
        public static final int umeng_fb_contact_update_at=0x7f090104;
        public static final int umeng_fb_conversation_contact_entry=0x7f090106;
        public static final int umeng_fb_conversation_header=0x7f090105;
        public static final int umeng_fb_conversation_list_wrapper=0x7f090107;
        public static final int umeng_fb_conversation_umeng_logo=0x7f09010c;
        public static final int umeng_fb_list_reply_header=0x7f09010d;
        public static final int umeng_fb_reply_content=0x7f09010b;
        public static final int umeng_fb_reply_content_wrapper=0x7f090109;
        public static final int umeng_fb_reply_date=0x7f09010e;
        public static final int umeng_fb_reply_list=0x7f090108;
        public static final int umeng_fb_save=0x7f090102;
        public static final int umeng_fb_send=0x7f09010a;
        public static final int umeng_update_content=0x7f090111;
        public static final int umeng_update_id_cancel=0x7f090114;
        public static final int umeng_update_id_check=0x7f090112;
        public static final int umeng_update_id_close=0x7f090110;
        public static final int umeng_update_id_ignore=0x7f090115;
        public static final int umeng_update_id_ok=0x7f090113;
        public static final int umeng_update_wifi_indicator=0x7f09010f;
    }
    public static final class layout {
        public static final int umeng_common_download_notification=0x7f030053;
        public static final int umeng_fb_activity_contact=0x7f030054;
        public static final int umeng_fb_activity_conversation=0x7f030055;
        public static final int umeng_fb_list_header=0x7f030056;
        public static final int umeng_fb_list_item=0x7f030057;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f030058;
        public static final int umeng_update_dialog=0x7f030059;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f05007b;
        public static final int UMBreak_Network=0x7f050073;
        public static final int UMDialog_InstallAPK=0x7f05007f;
        public static final int UMGprsCondition=0x7f050079;
        public static final int UMIgnore=0x7f05007d;
        public static final int UMNewVersion=0x7f050075;
        public static final int UMNotNow=0x7f05007c;
        public static final int UMTargetSize=0x7f050078;
        public static final int UMToast_IsUpdating=0x7f05007e;
        public static final int UMUpdateCheck=0x7f050080;
        public static final int UMUpdateContent=0x7f050076;
        public static final int UMUpdateNow=0x7f05007a;
        public static final int UMUpdateSize=0x7f050077;
        public static final int UMUpdateTitle=0x7f050074;
        public static final int umeng_common_action_cancel=0x7f05005a;
        public static final int umeng_common_action_continue=0x7f050059;
        public static final int umeng_common_action_info_exist=0x7f050056;
        public static final int umeng_common_action_pause=0x7f050058;
        public static final int umeng_common_download_failed=0x7f050060;
        public static final int umeng_common_download_finish=0x7f050061;
        public static final int umeng_common_download_notification_prefix=0x7f05005b;
        public static final int umeng_common_icon=0x7f050064;
        public static final int umeng_common_info_interrupt=0x7f050057;
        public static final int umeng_common_network_break_alert=0x7f05005f;
        public static final int umeng_common_patch_finish=0x7f050062;
        public static final int umeng_common_pause_notification_prefix=0x7f05005c;
        public static final int umeng_common_silent_download_finish=0x7f050063;
        public static final int umeng_common_start_download_notification=0x7f05005d;
        public static final int umeng_common_start_patch_notification=0x7f05005e;
        public static final int umeng_fb_back=0x7f050067;
        public static final int umeng_fb_contact_info=0x7f05006a;
        public static final int umeng_fb_contact_info_hint=0x7f050065;
        public static final int umeng_fb_contact_title=0x7f050069;
        public static final int umeng_fb_contact_update_at=0x7f050066;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f050072;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f050071;
        public static final int umeng_fb_notification_ticker_text=0x7f050070;
        public static final int umeng_fb_powered_by=0x7f05006f;
        public static final int umeng_fb_reply_content_default=0x7f05006d;
        public static final int umeng_fb_reply_content_hint=0x7f05006b;
        public static final int umeng_fb_reply_date_default=0x7f05006e;
        public static final int umeng_fb_send=0x7f05006c;
        public static final int umeng_fb_title=0x7f050068;
    }
    public static final class color {
        public static final int umeng_fb_color_btn_normal=0x7f080001;
        public static final int umeng_fb_color_btn_pressed=0x7f080000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
    }
}
