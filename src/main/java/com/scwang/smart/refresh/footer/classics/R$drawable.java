/*
 * Maps drawable resource names to the int ids that Android resource lookups take, with one public
 * static int per name, in a class that holds no other state and can't be instantiated. Callers
 * read a field and pass its value on to a resource lookup; nothing here loads an image itself.
 * Every value shares the upper 16 bits 0x7f08, and the values rise strictly in the order the names
 * are listed, which is alphabetical, so no two fields hold the same id.
 */
package com.scwang.smart.refresh.footer.classics;

/**
 * Declared final so it can't be subclassed, and together with the private constructor below it
 * serves only as a holder of static fields. The fields are not final, so they are not compile-time
 * constants: a switch over a drawable id can't use them as case labels and needs an if-else chain
 * instead, and each read takes the value current at run time rather than one copied into the
 * caller when it compiled.
 */
public final class R$drawable {

    /**
     * First and smallest id. From here the low 16 bits step by exactly one per field through
     * abc_vector_test and the two avd_ entries, from 0x0006 up to 0x0056, with no gaps: 81 fields
     * over 81 consecutive values.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
    public static int abc_action_bar_item_background_material = 0x7f080007;
    public static int abc_btn_borderless_material = 0x7f080008;
    public static int abc_btn_check_material = 0x7f080009;
    public static int abc_btn_check_material_anim = 0x7f08000a;
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f08000b;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f08000c;
    public static int abc_btn_colored_material = 0x7f08000d;
    public static int abc_btn_default_mtrl_shape = 0x7f08000e;
    public static int abc_btn_radio_material = 0x7f08000f;
    public static int abc_btn_radio_material_anim = 0x7f080010;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080011;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080012;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080013;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080014;
    public static int abc_cab_background_internal_bg = 0x7f080015;
    public static int abc_cab_background_top_material = 0x7f080016;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f080017;
    public static int abc_control_background_material = 0x7f080018;
    public static int abc_dialog_material_background = 0x7f080019;
    public static int abc_edit_text_material = 0x7f08001a;
    public static int abc_ic_ab_back_material = 0x7f08001b;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08001c;
    public static int abc_ic_clear_material = 0x7f08001d;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001e;
    public static int abc_ic_go_search_api_material = 0x7f08001f;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080020;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080021;
    public static int abc_ic_menu_overflow_material = 0x7f080022;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080023;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080024;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f080025;
    public static int abc_ic_search_api_material = 0x7f080026;
    public static int abc_ic_voice_search_api_material = 0x7f080027;
    public static int abc_item_background_holo_dark = 0x7f080028;
    public static int abc_item_background_holo_light = 0x7f080029;
    public static int abc_list_divider_material = 0x7f08002a;
    public static int abc_list_divider_mtrl_alpha = 0x7f08002b;
    public static int abc_list_focused_holo = 0x7f08002c;
    public static int abc_list_longpressed_holo = 0x7f08002d;
    public static int abc_list_pressed_holo_dark = 0x7f08002e;
    public static int abc_list_pressed_holo_light = 0x7f08002f;
    public static int abc_list_selector_background_transition_holo_dark = 0x7f080030;
    public static int abc_list_selector_background_transition_holo_light = 0x7f080031;
    public static int abc_list_selector_disabled_holo_dark = 0x7f080032;
    public static int abc_list_selector_disabled_holo_light = 0x7f080033;
    public static int abc_list_selector_holo_dark = 0x7f080034;
    public static int abc_list_selector_holo_light = 0x7f080035;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080036;
    public static int abc_popup_background_mtrl_mult = 0x7f080037;
    public static int abc_ratingbar_indicator_material = 0x7f080038;
    public static int abc_ratingbar_material = 0x7f080039;
    public static int abc_ratingbar_small_material = 0x7f08003a;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08003b;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003c;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08003d;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f08003e;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f08003f;
    public static int abc_seekbar_thumb_material = 0x7f080040;
    public static int abc_seekbar_tick_mark_material = 0x7f080041;
    public static int abc_seekbar_track_material = 0x7f080042;
    public static int abc_spinner_mtrl_am_alpha = 0x7f080043;
    public static int abc_spinner_textfield_background_material = 0x7f080044;
    public static int abc_star_black_48dp = 0x7f080045;
    public static int abc_star_half_black_48dp = 0x7f080046;
    public static int abc_switch_thumb_material = 0x7f080047;
    public static int abc_switch_track_mtrl_alpha = 0x7f080048;
    public static int abc_tab_indicator_material = 0x7f080049;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f08004a;
    public static int abc_text_cursor_material = 0x7f08004b;
    public static int abc_text_select_handle_left_mtrl = 0x7f08004c;
    public static int abc_text_select_handle_middle_mtrl = 0x7f08004d;
    public static int abc_text_select_handle_right_mtrl = 0x7f08004e;
    public static int abc_textfield_activated_mtrl_alpha = 0x7f08004f;
    public static int abc_textfield_default_mtrl_alpha = 0x7f080050;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080051;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f080052;
    public static int abc_textfield_search_material = 0x7f080053;
    public static int abc_vector_test = 0x7f080054;
    public static int avd_hide_password = 0x7f080055;
    public static int avd_show_password = 0x7f080056;
    /**
     * The ids jump here from 0x7f080056 to 0x7f0800bf, so the sequence has holes. No drawable id
     * should be derived by adding an offset to another: abc_vector_test + 1 is avd_hide_password,
     * but avd_show_password + 1 matches no field in this class.
     */
    public static int btn_checkbox_checked_mtrl = 0x7f0800bf;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800c0;
    public static int btn_checkbox_unchecked_mtrl = 0x7f0800c1;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800c2;
    public static int btn_radio_off_mtrl = 0x7f0800c3;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800c4;
    public static int btn_radio_on_mtrl = 0x7f0800c5;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800c6;
    /**
     * Another gap, from 0x7f0800c6 to 0x7f0800db. The five design_ ids that follow are contiguous,
     * 0xdb through 0xdf.
     */
    public static int design_fab_background = 0x7f0800db;
    public static int design_ic_visibility = 0x7f0800dc;
    public static int design_ic_visibility_off = 0x7f0800dd;
    public static int design_password_eye = 0x7f0800de;
    public static int design_snackbar_background = 0x7f0800df;
    /**
     * ic_clock_black_24dp and ic_keyboard_black_24dp differ by three (0xe9 and 0xec), so even
     * neighbouring names need not hold neighbouring ids.
     */
    public static int ic_clock_black_24dp = 0x7f0800e9;
    public static int ic_keyboard_black_24dp = 0x7f0800ec;
    /**
     * The four ic_mtrl_ entries run 0x7f0800ed to 0x7f0800f0 without a break, directly after
     * ic_keyboard_black_24dp.
     */
    public static int ic_mtrl_checked_circle = 0x7f0800ed;
    public static int ic_mtrl_chip_checked_black = 0x7f0800ee;
    public static int ic_mtrl_chip_checked_circle = 0x7f0800ef;
    public static int ic_mtrl_chip_close_circle = 0x7f0800f0;
    /**
     * Ids resume at 0x7f080102 and run without a break through mtrl_popupmenu_background at
     * 0x7f080113, which is 18 fields over 18 consecutive values.
     */
    public static int material_cursor_drawable = 0x7f080102;
    public static int material_ic_calendar_black_24dp = 0x7f080103;
    public static int material_ic_clear_black_24dp = 0x7f080104;
    public static int material_ic_edit_black_24dp = 0x7f080105;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f080106;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f080107;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080108;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f080109;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7f08010a;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7f08010b;
    public static int mtrl_dialog_background = 0x7f08010c;
    public static int mtrl_dropdown_arrow = 0x7f08010d;
    public static int mtrl_ic_arrow_drop_down = 0x7f08010e;
    public static int mtrl_ic_arrow_drop_up = 0x7f08010f;
    public static int mtrl_ic_cancel = 0x7f080110;
    public static int mtrl_ic_error = 0x7f080111;
    public static int mtrl_navigation_bar_item_background = 0x7f080112;
    public static int mtrl_popupmenu_background = 0x7f080113;
    /**
     * 0x7f080114 is skipped, so this entry sits two above mtrl_popupmenu_background rather than
     * one.
     */
    public static int mtrl_tabs_default_indicator = 0x7f080115;
    public static int navigation_empty_icon = 0x7f080116;
    /**
     * The notification_ ids run from 0x7f080117 to 0x7f08011e without a break. 0x7f08011f is then
     * skipped before notification_template_icon_bg.
     */
    public static int notification_action_background = 0x7f080117;
    public static int notification_bg = 0x7f080118;
    public static int notification_bg_low = 0x7f080119;
    public static int notification_bg_low_normal = 0x7f08011a;
    public static int notification_bg_low_pressed = 0x7f08011b;
    public static int notification_bg_normal = 0x7f08011c;
    public static int notification_bg_normal_pressed = 0x7f08011d;
    public static int notification_icon_background = 0x7f08011e;
    public static int notification_template_icon_bg = 0x7f080120;
    public static int notification_template_icon_low_bg = 0x7f080121;
    public static int notification_tile_bg = 0x7f080122;
    /**
     * Last id before the largest gap in the class, 0x7f080123 to 0x7f080161.
     */
    public static int notify_panel_notification_icon_bg = 0x7f080123;
    /**
     * The two largest ids. A check that a value lies in this class's range can use 0x7f080006 and
     * 0x7f080162 as bounds, but a value inside them may still match no field because of the gaps
     * above.
     */
    public static int tooltip_frame_dark = 0x7f080161;
    public static int tooltip_frame_light = 0x7f080162;

    /**
     * Private and empty, so no instance can be created outside this class; every member is static
     * and is read through the class name.
     */
    private R$drawable() {}
}
