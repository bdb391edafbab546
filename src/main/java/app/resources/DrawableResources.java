/*
 * Maps names to integer identifiers, one public static int field each, so other code can refer to
 * a number as DrawableResources plus a field name. There are no methods and no instance state, and
 * the class is abstract, so it cannot be instantiated directly and is used only through its static
 * fields. Values rise strictly from top to bottom, which makes every one distinct. They rise in
 * the same order as the names sort alphabetically, but unlike a plain count they skip some numbers
 * along the way. No field depends on another and no order of calls is involved.
 */
package app.resources;

public abstract class DrawableResources {

    /**
     * Every value in this class shares the upper part 0x7f08. This first field starts the low part
     * at 0x0029, so no field here holds a number between 0x7f080000 and 0x7f080028.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f080029;
    /**
     * Like every field in this class, this one is static but not final. A reader therefore sees
     * whatever the field holds at the moment of access, not a number fixed into the reading class
     * at compile time.
     */
    public static int abc_action_bar_item_background_material = 0x7f08002a;
    public static int abc_btn_borderless_material = 0x7f08002b;
    public static int abc_btn_check_material = 0x7f08002c;
    public static int abc_btn_check_material_anim = 0x7f08002d;
    /**
     * The suffixes _000 and _015 are only part of the names. These two fields take consecutive
     * values, 0x7f08002e and 0x7f08002f, and the suffix digits do not enter the numbers.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f08002e;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f08002f;
    public static int abc_btn_colored_material = 0x7f080030;
    public static int abc_btn_default_mtrl_shape = 0x7f080031;
    public static int abc_btn_radio_material = 0x7f080032;
    public static int abc_btn_radio_material_anim = 0x7f080033;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080034;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080035;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080036;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080037;
    public static int abc_cab_background_internal_bg = 0x7f080038;
    public static int abc_cab_background_top_material = 0x7f080039;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f08003a;
    public static int abc_control_background_material = 0x7f08003b;
    public static int abc_dialog_material_background = 0x7f08003c;
    public static int abc_edit_text_material = 0x7f08003d;
    public static int abc_ic_ab_back_material = 0x7f08003e;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08003f;
    public static int abc_ic_clear_material = 0x7f080040;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080041;
    public static int abc_ic_go_search_api_material = 0x7f080042;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080043;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080044;
    public static int abc_ic_menu_overflow_material = 0x7f080045;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080046;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080047;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f080048;
    public static int abc_ic_search_api_material = 0x7f080049;
    public static int abc_ic_voice_search_api_material = 0x7f08004a;
    public static int abc_item_background_holo_dark = 0x7f08004b;
    public static int abc_item_background_holo_light = 0x7f08004c;
    public static int abc_list_divider_material = 0x7f08004d;
    public static int abc_list_divider_mtrl_alpha = 0x7f08004e;
    public static int abc_list_focused_holo = 0x7f08004f;
    public static int abc_list_longpressed_holo = 0x7f080050;
    public static int abc_list_pressed_holo_dark = 0x7f080051;
    public static int abc_list_pressed_holo_light = 0x7f080052;
    public static int abc_list_selector_background_transition_holo_dark = 0x7f080053;
    public static int abc_list_selector_background_transition_holo_light = 0x7f080054;
    public static int abc_list_selector_disabled_holo_dark = 0x7f080055;
    public static int abc_list_selector_disabled_holo_light = 0x7f080056;
    public static int abc_list_selector_holo_dark = 0x7f080057;
    public static int abc_list_selector_holo_light = 0x7f080058;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080059;
    public static int abc_popup_background_mtrl_mult = 0x7f08005a;
    public static int abc_ratingbar_indicator_material = 0x7f08005b;
    public static int abc_ratingbar_material = 0x7f08005c;
    public static int abc_ratingbar_small_material = 0x7f08005d;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08005e;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005f;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080060;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f080061;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f080062;
    public static int abc_seekbar_thumb_material = 0x7f080063;
    public static int abc_seekbar_tick_mark_material = 0x7f080064;
    public static int abc_seekbar_track_material = 0x7f080065;
    public static int abc_spinner_mtrl_am_alpha = 0x7f080066;
    public static int abc_spinner_textfield_background_material = 0x7f080067;
    public static int abc_star_black_48dp = 0x7f080068;
    public static int abc_star_half_black_48dp = 0x7f080069;
    public static int abc_switch_thumb_material = 0x7f08006a;
    public static int abc_switch_track_mtrl_alpha = 0x7f08006b;
    public static int abc_tab_indicator_material = 0x7f08006c;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f08006d;
    public static int abc_text_cursor_material = 0x7f08006e;
    public static int abc_text_select_handle_left_mtrl = 0x7f08006f;
    public static int abc_text_select_handle_middle_mtrl = 0x7f080070;
    public static int abc_text_select_handle_right_mtrl = 0x7f080071;
    public static int abc_textfield_activated_mtrl_alpha = 0x7f080072;
    public static int abc_textfield_default_mtrl_alpha = 0x7f080073;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080074;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f080075;
    public static int abc_textfield_search_material = 0x7f080076;
    public static int abc_vector_test = 0x7f080077;
    /**
     * The numbering skips 0x7f080078 here. abc_vector_test holds 0x7f080077 and this field holds
     * 0x7f080079, so from this point the values stay ascending but are no longer contiguous.
     */
    public static int avd_hide_password = 0x7f080079;
    public static int avd_show_password = 0x7f08007a;
    /**
     * Seven values, 0x7f08007b through 0x7f080081, belong to no field here, so the step from
     * avd_show_password to this field is 0x82 − 0x7a = 8.
     */
    public static int btn_checkbox_checked_mtrl = 0x7f080082;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080083;
    public static int btn_checkbox_unchecked_mtrl = 0x7f080084;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080085;
    public static int btn_radio_off_mtrl = 0x7f080086;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f080087;
    public static int btn_radio_on_mtrl = 0x7f080088;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f080089;
    /**
     * Values 0x7f08008a to 0x7f08008f, six in all, are skipped between the last btn_radio field
     * and this one.
     */
    public static int design_fab_background = 0x7f080090;
    public static int design_ic_visibility = 0x7f080091;
    public static int design_ic_visibility_off = 0x7f080092;
    public static int design_password_eye = 0x7f080093;
    public static int design_snackbar_background = 0x7f080094;
    /**
     * The jump from 0x7f080094 to 0x7f08009f leaves ten values, 0x95 through 0x9e, unused by this
     * class.
     */
    public static int ic_arrow_back_black_24 = 0x7f08009f;
    /**
     * 0x7f0800a0 is skipped. The six ic_call_ fields that follow then take 0x7f0800a1 to
     * 0x7f0800a6 without a break.
     */
    public static int ic_call_answer = 0x7f0800a1;
    public static int ic_call_answer_low = 0x7f0800a2;
    public static int ic_call_answer_video = 0x7f0800a3;
    public static int ic_call_answer_video_low = 0x7f0800a4;
    public static int ic_call_decline = 0x7f0800a5;
    public static int ic_call_decline_low = 0x7f0800a6;
    public static int ic_clear_black_24 = 0x7f0800a7;
    public static int ic_clock_black_24dp = 0x7f0800a8;
    /**
     * Five values, 0x7f0800a9 through 0x7f0800ad, lie between ic_clock_black_24dp and this field.
     */
    public static int ic_keyboard_black_24dp = 0x7f0800ae;
    /**
     * Three values, 0x7f0800af to 0x7f0800b1, are skipped before this field.
     */
    public static int ic_m3_chip_check = 0x7f0800b2;
    public static int ic_m3_chip_checked_circle = 0x7f0800b3;
    public static int ic_m3_chip_close = 0x7f0800b4;
    public static int ic_mtrl_checked_circle = 0x7f0800b5;
    public static int ic_mtrl_chip_checked_black = 0x7f0800b6;
    public static int ic_mtrl_chip_checked_circle = 0x7f0800b7;
    public static int ic_mtrl_chip_close_circle = 0x7f0800b8;
    public static int ic_search_black_24 = 0x7f0800b9;
    /**
     * Five values, 0x7f0800ba through 0x7f0800be, are skipped before this field.
     */
    public static int indeterminate_static = 0x7f0800bf;
    /**
     * Only 0x7f0800c0 is skipped here. From this field through mtrl_tabs_default_indicator and
     * navigation_empty_icon, the values run unbroken from 0x7f0800c1 to 0x7f0800fb, 59 fields for
     * 59 numbers.
     */
    public static int m3_avd_hide_password = 0x7f0800c1;
    public static int m3_avd_show_password = 0x7f0800c2;
    public static int m3_bottom_sheet_drag_handle = 0x7f0800c3;
    public static int m3_password_eye = 0x7f0800c4;
    public static int m3_popupmenu_background_overlay = 0x7f0800c5;
    public static int m3_radiobutton_ripple = 0x7f0800c6;
    public static int m3_selection_control_ripple = 0x7f0800c7;
    public static int m3_tabs_background = 0x7f0800c8;
    public static int m3_tabs_line_indicator = 0x7f0800c9;
    public static int m3_tabs_rounded_line_indicator = 0x7f0800ca;
    public static int m3_tabs_transparent_background = 0x7f0800cb;
    public static int material_cursor_drawable = 0x7f0800cc;
    public static int material_ic_calendar_black_24dp = 0x7f0800cd;
    public static int material_ic_clear_black_24dp = 0x7f0800ce;
    public static int material_ic_edit_black_24dp = 0x7f0800cf;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0800d0;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0800d1;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0800d2;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0800d3;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7f0800d4;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7f0800d5;
    public static int mtrl_bottomsheet_drag_handle = 0x7f0800d6;
    /**
     * The ten mtrl_checkbox_button fields take 0x7f0800d7 through 0x7f0800e0 in a row. Their
     * alphabetical order, with the plain name first and the _icon_ forms in the middle, is the
     * order their numbers follow.
     */
    public static int mtrl_checkbox_button = 0x7f0800d7;
    public static int mtrl_checkbox_button_checked_unchecked = 0x7f0800d8;
    public static int mtrl_checkbox_button_icon = 0x7f0800d9;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0800da;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0800db;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0800dc;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0800dd;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0800de;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0800df;
    public static int mtrl_checkbox_button_unchecked_checked = 0x7f0800e0;
    public static int mtrl_dialog_background = 0x7f0800e1;
    public static int mtrl_dropdown_arrow = 0x7f0800e2;
    public static int mtrl_ic_arrow_drop_down = 0x7f0800e3;
    public static int mtrl_ic_arrow_drop_up = 0x7f0800e4;
    public static int mtrl_ic_cancel = 0x7f0800e5;
    public static int mtrl_ic_check_mark = 0x7f0800e6;
    public static int mtrl_ic_checkbox_checked = 0x7f0800e7;
    public static int mtrl_ic_checkbox_unchecked = 0x7f0800e8;
    public static int mtrl_ic_error = 0x7f0800e9;
    public static int mtrl_ic_indeterminate = 0x7f0800ea;
    public static int mtrl_navigation_bar_item_background = 0x7f0800eb;
    public static int mtrl_popupmenu_background = 0x7f0800ec;
    public static int mtrl_popupmenu_background_overlay = 0x7f0800ed;
    /**
     * The ten mtrl_switch_thumb fields take 0x7f0800ee through 0x7f0800f7. For example,
     * mtrl_switch_thumb_unchecked_pressed is the tenth at 0xee + 9 = 0xf7.
     */
    public static int mtrl_switch_thumb = 0x7f0800ee;
    public static int mtrl_switch_thumb_checked = 0x7f0800ef;
    public static int mtrl_switch_thumb_checked_pressed = 0x7f0800f0;
    public static int mtrl_switch_thumb_checked_unchecked = 0x7f0800f1;
    public static int mtrl_switch_thumb_pressed = 0x7f0800f2;
    public static int mtrl_switch_thumb_pressed_checked = 0x7f0800f3;
    public static int mtrl_switch_thumb_pressed_unchecked = 0x7f0800f4;
    public static int mtrl_switch_thumb_unchecked = 0x7f0800f5;
    public static int mtrl_switch_thumb_unchecked_checked = 0x7f0800f6;
    public static int mtrl_switch_thumb_unchecked_pressed = 0x7f0800f7;
    public static int mtrl_switch_track = 0x7f0800f8;
    public static int mtrl_switch_track_decoration = 0x7f0800f9;
    public static int mtrl_tabs_default_indicator = 0x7f0800fa;
    public static int navigation_empty_icon = 0x7f0800fb;
    /**
     * 0x7f0800fc is skipped just before this field. From here the run is unbroken again up to
     * notify_panel_notification_icon_bg at 0x7f080109.
     */
    public static int notification_action_background = 0x7f0800fd;
    public static int notification_bg = 0x7f0800fe;
    public static int notification_bg_low = 0x7f0800ff;
    /**
     * The values cross from 0x7f0800ff to 0x7f080100 here. That is ordinary carrying into the next
     * hex digit, and the upper part 0x7f08 stays the same.
     */
    public static int notification_bg_low_normal = 0x7f080100;
    public static int notification_bg_low_pressed = 0x7f080101;
    public static int notification_bg_normal = 0x7f080102;
    public static int notification_bg_normal_pressed = 0x7f080103;
    public static int notification_icon_background = 0x7f080104;
    public static int notification_oversize_large_icon_bg = 0x7f080105;
    public static int notification_template_icon_bg = 0x7f080106;
    public static int notification_template_icon_low_bg = 0x7f080107;
    public static int notification_tile_bg = 0x7f080108;
    public static int notify_panel_notification_icon_bg = 0x7f080109;
    /**
     * Six values, 0x7f08010a through 0x7f08010f, lie between notify_panel_notification_icon_bg and
     * this field.
     */
    public static int test_level_drawable = 0x7f080110;
    /**
     * 0x7f080111 is skipped before the last two fields. The final value, 0x7f080113, has low part
     * 0x113, or 275, against 0x29, or 41, for the first field. The span therefore covers 235
     * numbers, while the class declares 188 fields, leaving 47 numbers held by no field.
     */
    public static int tooltip_frame_dark = 0x7f080112;
    /**
     * The last field here, at 0x7f080113, is the highest value in the class. No field holds a
     * larger number, so the strictly rising order ends at this line.
     */
    public static int tooltip_frame_light = 0x7f080113;

}
