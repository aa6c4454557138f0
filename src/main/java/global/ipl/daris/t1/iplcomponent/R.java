package global.ipl.daris.t1.iplcomponent;

public final class R {
  private R() {}

  public static final class color {
    public static int dialog_line = 2131034168;

    public static int dialog_list_normal = 2131034169;

    public static int dialog_list_press = 2131034170;

    public static int selector_textcolor = 2131034220;

    public static int tab_title_text_normal = 2131034229;

    public static int tab_title_text_select = 2131034230;

    public static int text_description = 2131034231;

    public static int text_normal = 2131034232;

    public static int text_press = 2131034233;

    public static int white = 2131034241;

    private color() {}
  }

  public static final class dimen {
    public static int dgv_overlap_if_switch_straight_line = 2131099738;

    public static int popupwindow_width = 2131099819;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_popup = 2131165293;

    public static int bg_popup_bottom = 2131165294;

    public static int bg_popup_bottom_press = 2131165295;

    public static int bg_popup_left = 2131165296;

    public static int bg_popup_left_press = 2131165297;

    public static int bg_popup_right = 2131165298;

    public static int bg_popup_right_press = 2131165299;

    public static int bg_popup_top = 2131165300;

    public static int selector_dialog_left_button = 2131165533;

    public static int selector_dialog_list = 2131165534;

    public static int selector_dialog_one_button = 2131165535;

    public static int selector_dialog_right_button = 2131165536;

    private drawable() {}
  }

  public static final class id {
    public static int bottom_line_view = 2131230789;

    public static int btn_cancel = 2131230791;

    public static int btn_center = 2131230792;

    public static int btn_layout = 2131230794;

    public static int btn_left = 2131230795;

    public static int btn_left_layout = 2131230796;

    public static int btn_one_button = 2131230797;

    public static int btn_right = 2131230798;

    public static int btn_right_layout = 2131230799;

    public static int btn_two_button = 2131230800;

    public static int dgv_wobble_tag = 2131230820;

    public static int dialog_grid = 2131230822;

    public static int dialog_list = 2131230823;

    public static int dialog_message = 2131230824;

    public static int dialog_title = 2131230825;

    public static int grid_icon = 2131230856;

    public static int grid_text = 2131230857;

    public static int list_line = 2131230893;

    public static int list_text = 2131230894;

    public static int message_body = 2131230903;

    public static int popupwindow_list = 2131230926;

    public static int top_line_view = 2131231016;

    private id() {}
  }

  public static final class layout {
    public static int component_dialog_grid = 2131427359;

    public static int component_dialog_grid_item = 2131427360;

    public static int component_dialog_list = 2131427361;

    public static int component_dialog_list_item = 2131427362;

    public static int component_dialog_message = 2131427363;

    public static int component_popupwindow_list = 2131427364;

    public static int component_popupwindow_list_item = 2131427365;

    private layout() {}
  }

  public static final class string {
    public static int cancel = 2131558459;

    public static int no = 2131558597;

    public static int ok = 2131558605;

    public static int yes = 2131558676;

    private string() {}
  }
}
