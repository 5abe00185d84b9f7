/*
 * Holds integer identifiers for drawable resources as public static fields, so other code can name
 * a drawable by field rather than by raw number. The class only stores these numbers, and its
 * private constructor keeps it from being instantiated. None of the fields is final, so Java does
 * not fold them into callers as compile-time constants: each read fetches the field's current
 * value at run time, and an assignment to any field changes what every later reader sees. Fields
 * appear sorted by name, and their values rise in the same order, with gaps between some runs.
 */
package com.scwang.smart.refresh.layout.kernel;

/**
 * 刷新资源
 */
@SuppressWarnings("WeakerAccess")
public final class R$drawable {

	/**
	 * Treat the number as an opaque key. Nothing in this class gives its digits any meaning, so
	 * code should compare it only for equality with another field or with a value from the same
	 * source, and should not derive anything else from it.
	 */
	public static int abc_ab_share_pack_mtrl_alpha = 2131230726;

	public static int abc_action_bar_item_background_material = 2131230727;

	public static int abc_btn_borderless_material = 2131230728;

	public static int abc_btn_check_material = 2131230729;

	public static int abc_btn_check_material_anim = 2131230730;

	/**
	 * The _000 and _015 suffixes, like the ones on the radio and scrubber fields below, are only
	 * part of each name. This class reads nothing from them, and the two fields simply hold
	 * consecutive values.
	 */
	public static int abc_btn_check_to_on_mtrl_000 = 2131230731;

	public static int abc_btn_check_to_on_mtrl_015 = 2131230732;

	public static int abc_btn_colored_material = 2131230733;

	public static int abc_btn_default_mtrl_shape = 2131230734;

	public static int abc_btn_radio_material = 2131230735;

	public static int abc_btn_radio_material_anim = 2131230736;

	public static int abc_btn_radio_to_on_mtrl_000 = 2131230737;

	public static int abc_btn_radio_to_on_mtrl_015 = 2131230738;

	/**
	 * The two switch entries hold consecutive values even though their name suffixes differ by
	 * more than one. Values follow declaration order, not any number written in a name.
	 */
	public static int abc_btn_switch_to_on_mtrl_00001 = 2131230739;

	public static int abc_btn_switch_to_on_mtrl_00012 = 2131230740;

	public static int abc_cab_background_internal_bg = 2131230741;

	public static int abc_cab_background_top_material = 2131230742;

	public static int abc_cab_background_top_mtrl_alpha = 2131230743;

	public static int abc_control_background_material = 2131230744;

	public static int abc_dialog_material_background = 2131230745;

	public static int abc_edit_text_material = 2131230746;

	public static int abc_ic_ab_back_material = 2131230747;

	public static int abc_ic_arrow_drop_right_black_24dp = 2131230748;

	public static int abc_ic_clear_material = 2131230749;

	public static int abc_ic_commit_search_api_mtrl_alpha = 2131230750;

	public static int abc_ic_go_search_api_material = 2131230751;

	public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230752;

	public static int abc_ic_menu_cut_mtrl_alpha = 2131230753;

	public static int abc_ic_menu_overflow_material = 2131230754;

	public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230755;

	public static int abc_ic_menu_selectall_mtrl_alpha = 2131230756;

	public static int abc_ic_menu_share_mtrl_alpha = 2131230757;

	public static int abc_ic_search_api_material = 2131230758;

	public static int abc_ic_voice_search_api_material = 2131230759;

	public static int abc_item_background_holo_dark = 2131230760;

	public static int abc_item_background_holo_light = 2131230761;

	public static int abc_list_divider_material = 2131230762;

	public static int abc_list_divider_mtrl_alpha = 2131230763;

	public static int abc_list_focused_holo = 2131230764;

	public static int abc_list_longpressed_holo = 2131230765;

	public static int abc_list_pressed_holo_dark = 2131230766;

	public static int abc_list_pressed_holo_light = 2131230767;

	/**
	 * Long names such as this one still sort in place among the other abc_ fields. A field added
	 * out of name order would break the rising-value pattern that the rest of the listing keeps.
	 */
	public static int abc_list_selector_background_transition_holo_dark = 2131230768;

	public static int abc_list_selector_background_transition_holo_light = 2131230769;

	public static int abc_list_selector_disabled_holo_dark = 2131230770;

	public static int abc_list_selector_disabled_holo_light = 2131230771;

	public static int abc_list_selector_holo_dark = 2131230772;

	public static int abc_list_selector_holo_light = 2131230773;

	public static int abc_menu_hardkey_panel_mtrl_mult = 2131230774;

	public static int abc_popup_background_mtrl_mult = 2131230775;

	public static int abc_ratingbar_indicator_material = 2131230776;

	public static int abc_ratingbar_material = 2131230777;

	public static int abc_ratingbar_small_material = 2131230778;

	public static int abc_scrubber_control_off_mtrl_alpha = 2131230779;

	public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230780;

	public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230781;

	public static int abc_scrubber_primary_mtrl_alpha = 2131230782;

	public static int abc_scrubber_track_mtrl_alpha = 2131230783;

	public static int abc_seekbar_thumb_material = 2131230784;

	public static int abc_seekbar_tick_mark_material = 2131230785;

	public static int abc_seekbar_track_material = 2131230786;

	public static int abc_spinner_mtrl_am_alpha = 2131230787;

	public static int abc_spinner_textfield_background_material = 2131230788;

	public static int abc_star_black_48dp = 2131230789;

	public static int abc_star_half_black_48dp = 2131230790;

	public static int abc_switch_thumb_material = 2131230791;

	public static int abc_switch_track_mtrl_alpha = 2131230792;

	public static int abc_tab_indicator_material = 2131230793;

	public static int abc_tab_indicator_mtrl_alpha = 2131230794;

	public static int abc_text_cursor_material = 2131230795;

	public static int abc_text_select_handle_left_mtrl = 2131230796;

	public static int abc_text_select_handle_middle_mtrl = 2131230797;

	public static int abc_text_select_handle_right_mtrl = 2131230798;

	public static int abc_textfield_activated_mtrl_alpha = 2131230799;

	public static int abc_textfield_default_mtrl_alpha = 2131230800;

	public static int abc_textfield_search_activated_mtrl_alpha = 2131230801;

	public static int abc_textfield_search_default_mtrl_alpha = 2131230802;

	public static int abc_textfield_search_material = 2131230803;

	/**
	 * This is the last field in the unbroken run that starts at the first field. Every value from
	 * the top of the class to here goes up by exactly one per field.
	 */
	public static int abc_vector_test = 2131230804;

	/**
	 * The two avd_ fields continue the same run, ending one above abc_vector_test.
	 */
	public static int avd_hide_password = 2131230805;

	public static int avd_show_password = 2131230806;

	/**
	 * The value jumps here from the last avd_ field. No field in this class holds any of the
	 * numbers in between, so searching these fields for one of them finds no match.
	 */
	public static int btn_checkbox_checked_mtrl = 2131230911;

	public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230912;

	public static int btn_checkbox_unchecked_mtrl = 2131230913;

	public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230914;

	public static int btn_radio_off_mtrl = 2131230915;

	public static int btn_radio_off_to_on_mtrl_animation = 2131230916;

	public static int btn_radio_on_mtrl = 2131230917;

	public static int btn_radio_on_to_off_mtrl_animation = 2131230918;

	/**
	 * A new run of five consecutive values begins here, after another jump from the last btn_
	 * field.
	 */
	public static int design_fab_background = 2131230939;

	public static int design_ic_visibility = 2131230940;

	public static int design_ic_visibility_off = 2131230941;

	public static int design_password_eye = 2131230942;

	public static int design_snackbar_background = 2131230943;

	/**
	 * This field and the next one are three apart, and no field here holds the two values between
	 * them.
	 */
	public static int ic_clock_black_24dp = 2131230953;

	public static int ic_keyboard_black_24dp = 2131230956;

	public static int ic_mtrl_checked_circle = 2131230957;

	public static int ic_mtrl_chip_checked_black = 2131230958;

	public static int ic_mtrl_chip_checked_circle = 2131230959;

	public static int ic_mtrl_chip_close_circle = 2131230960;

	/**
	 * The material_ and mtrl_ fields form one consecutive run until the tabs indicator below,
	 * where one value is skipped.
	 */
	public static int material_cursor_drawable = 2131230978;

	public static int material_ic_calendar_black_24dp = 2131230979;

	public static int material_ic_clear_black_24dp = 2131230980;

	public static int material_ic_edit_black_24dp = 2131230981;

	public static int material_ic_keyboard_arrow_left_black_24dp = 2131230982;

	public static int material_ic_keyboard_arrow_next_black_24dp = 2131230983;

	public static int material_ic_keyboard_arrow_previous_black_24dp = 2131230984;

	public static int material_ic_keyboard_arrow_right_black_24dp = 2131230985;

	public static int material_ic_menu_arrow_down_black_24dp = 2131230986;

	public static int material_ic_menu_arrow_up_black_24dp = 2131230987;

	public static int mtrl_dialog_background = 2131230988;

	public static int mtrl_dropdown_arrow = 2131230989;

	public static int mtrl_ic_arrow_drop_down = 2131230990;

	public static int mtrl_ic_arrow_drop_up = 2131230991;

	public static int mtrl_ic_cancel = 2131230992;

	public static int mtrl_ic_error = 2131230993;

	public static int mtrl_navigation_bar_item_background = 2131230994;

	public static int mtrl_popupmenu_background = 2131230995;

	/**
	 * This value is two above the popup menu field, and no field here holds the value between
	 * them.
	 */
	public static int mtrl_tabs_default_indicator = 2131230997;

	public static int navigation_empty_icon = 2131230998;

	public static int notification_action_background = 2131230999;

	public static int notification_bg = 2131231000;

	public static int notification_bg_low = 2131231001;

	public static int notification_bg_low_normal = 2131231002;

	public static int notification_bg_low_pressed = 2131231003;

	public static int notification_bg_normal = 2131231004;

	public static int notification_bg_normal_pressed = 2131231005;

	/**
	 * The next field skips one value after this one, and the count of one per field then resumes
	 * through the notify_ entry.
	 */
	public static int notification_icon_background = 2131231006;

	public static int notification_template_icon_bg = 2131231008;

	public static int notification_template_icon_low_bg = 2131231009;

	public static int notification_tile_bg = 2131231010;

	public static int notify_panel_notification_icon_bg = 2131231011;

	/**
	 * The two tooltip fields sit well above every other value, after the widest jump in the
	 * listing, and they end the class.
	 */
	public static int tooltip_frame_dark = 2131231073;

	public static int tooltip_frame_light = 2131231074;

	/**
	 * Being private, the constructor lets only this class create an instance, and nothing here
	 * does. Callers reach the identifiers only through the static fields.
	 */
	private R$drawable() {
		// This explicitly calls Object's no-argument constructor, exactly as the implicit call
		// would. The constructor does no other work.
		super();
	}
}
