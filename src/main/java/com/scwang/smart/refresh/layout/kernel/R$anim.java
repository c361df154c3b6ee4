package com.scwang.smart.refresh.layout.kernel;

/**
 * Holds the animation resource IDs as plain int fields that share one layout, 0xPPTTEEEE: package
 * byte 0x7f, type byte 0x01 for every field here, then a 16-bit entry index. For example,
 * 0x7f010013 splits into package 0x7f, type 0x01 and entry 0x0013, which is 19. The fields are
 * public static but not final, so they are not compile-time constants. They cannot serve as switch
 * case labels, and every use reads the current field value at run time. Any code may also assign
 * to them, and that change is seen by every later reader. The values are not contiguous;
 * 0x7f01000b is followed by 0x7f010013. Never derive one ID by adding an offset to another. A
 * value edited here no longer matches the compiled resource table, so a lookup returns another
 * resource or fails with Resources.NotFoundException.
 */
public final class R$anim {

    // aapt resource value: 0x7f010000
    public static int abc_fade_in = 0x7f010000;

    // aapt resource value: 0x7f010001
    public static int abc_fade_out = 0x7f010001;

    // aapt resource value: 0x7f010002
    public static int abc_grow_fade_in_from_bottom = 0x7f010002;

    // aapt resource value: 0x7f010003
    public static int abc_popup_enter = 0x7f010003;

    // aapt resource value: 0x7f010004
    public static int abc_popup_exit = 0x7f010004;

    // aapt resource value: 0x7f010005
    public static int abc_shrink_fade_out_from_bottom = 0x7f010005;

    // aapt resource value: 0x7f010006
    public static int abc_slide_in_bottom = 0x7f010006;

    // aapt resource value: 0x7f010007
    public static int abc_slide_in_top = 0x7f010007;

    // aapt resource value: 0x7f010008
    public static int abc_slide_out_bottom = 0x7f010008;

    // aapt resource value: 0x7f010009
    public static int abc_slide_out_top = 0x7f010009;

    // aapt resource value: 0x7f01000a
    public static int abc_tooltip_enter = 0x7f01000a;

    // aapt resource value: 0x7f01000b
    public static int abc_tooltip_exit = 0x7f01000b;

    // aapt resource value: 0x7f010013
    public static int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010013;

    // aapt resource value: 0x7f010014
    public static int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010014;

    // aapt resource value: 0x7f010015
    public static int btn_checkbox_to_checked_icon_null_animation = 0x7f010015;

    // aapt resource value: 0x7f010016
    public static int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010016;

    // aapt resource value: 0x7f010017
    public static int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010017;

    // aapt resource value: 0x7f010018
    public static int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010018;

    // aapt resource value: 0x7f010019
    public static int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010019;

    // aapt resource value: 0x7f01001a
    public static int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01001a;

    // aapt resource value: 0x7f01001b
    public static int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001b;

    // aapt resource value: 0x7f01001c
    public static int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001c;

    // aapt resource value: 0x7f01001d
    public static int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001d;

    // aapt resource value: 0x7f01001e
    public static int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001e;

    // aapt resource value: 0x7f010020
    public static int design_bottom_sheet_slide_in = 0x7f010020;

    // aapt resource value: 0x7f010021
    public static int design_bottom_sheet_slide_out = 0x7f010021;

    // aapt resource value: 0x7f010022
    public static int design_snackbar_in = 0x7f010022;

    // aapt resource value: 0x7f010023
    public static int design_snackbar_out = 0x7f010023;

    // aapt resource value: 0x7f010024
    public static int fragment_fast_out_extra_slow_in = 0x7f010024;

    // aapt resource value: 0x7f010025
    public static int linear_indeterminate_line1_head_interpolator = 0x7f010025;

    // aapt resource value: 0x7f010026
    public static int linear_indeterminate_line1_tail_interpolator = 0x7f010026;

    // aapt resource value: 0x7f010027
    public static int linear_indeterminate_line2_head_interpolator = 0x7f010027;

    // aapt resource value: 0x7f010028
    public static int linear_indeterminate_line2_tail_interpolator = 0x7f010028;

    // aapt resource value: 0x7f010029
    public static int m3_bottom_sheet_slide_in = 0x7f010029;

    // aapt resource value: 0x7f01002a
    public static int m3_bottom_sheet_slide_out = 0x7f01002a;

    // aapt resource value: 0x7f01002b
    public static int m3_motion_fade_enter = 0x7f01002b;

    // aapt resource value: 0x7f01002c
    public static int m3_motion_fade_exit = 0x7f01002c;

    // aapt resource value: 0x7f01002d
    public static int m3_side_sheet_enter_from_left = 0x7f01002d;

    // aapt resource value: 0x7f01002e
    public static int m3_side_sheet_enter_from_right = 0x7f01002e;

    // aapt resource value: 0x7f01002f
    public static int m3_side_sheet_exit_to_left = 0x7f01002f;

    // aapt resource value: 0x7f010030
    public static int m3_side_sheet_exit_to_right = 0x7f010030;

    // aapt resource value: 0x7f010031
    public static int mtrl_bottom_sheet_slide_in = 0x7f010031;

    // aapt resource value: 0x7f010032
    public static int mtrl_bottom_sheet_slide_out = 0x7f010032;

    // aapt resource value: 0x7f010033
    public static int mtrl_card_lowers_interpolator = 0x7f010033;

    /**
     * The private constructor keeps the class from being instantiated; it is only a holder of
     * static fields.
     */
    private R$anim() {}

}
