/*
 * Holds the integer IDs of layout resources as `static final int` compile-time constants, one
 * field per layout name. No code runs here: the class only maps each name to a number. Each value
 * appears once. Declaration order does not follow numeric order; for example,
 * `abc_action_bar_up_container` (2130903041) is declared after
 * `support_simple_spinner_dropdown_item` (2130903086).
 */
package android.support.v7.b;

/**
 * Layout resource IDs of the support library, kept as plain int constants.
 */
public final class h {
	/**
	 * Because these are compile-time constants, Java inlines each value into the classes that
	 * reference it. Changing a number therefore only takes effect in callers that are recompiled.
	 */
	public final static int abc_action_bar_title_item = 2130903040;
	public final static int abc_action_menu_item_layout = 2130903043;
	public final static int abc_action_menu_layout = 2130903044;
	public final static int abc_action_mode_close_item_material = 2130903046;
	public final static int abc_activity_chooser_view_list_item = 2130903048;
	public final static int abc_list_menu_item_checkbox = 2130903053;
	public final static int abc_list_menu_item_icon = 2130903054;
	public final static int abc_list_menu_item_radio = 2130903056;
	public final static int abc_popup_menu_item_layout = 2130903057;
	public final static int support_simple_spinner_dropdown_item = 2130903086;
	/**
	 * A value must stay unique across every field in the class. A duplicate would make two layout
	 * names resolve to the same resource.
	 */
	public final static int abc_action_bar_up_container = 2130903041;
	public final static int abc_action_bar_view_list_nav_layout = 2130903042;
	public final static int abc_action_mode_bar = 2130903045;
	public final static int abc_activity_chooser_view = 2130903047;
	public final static int abc_alert_dialog_button_bar_material = 2130903049;
	public final static int abc_alert_dialog_material = 2130903050;
	public final static int abc_dialog_title_material = 2130903051;
	public final static int abc_expanded_menu_layout = 2130903052;
	public final static int abc_list_menu_item_layout = 2130903055;
	public final static int abc_screen_content_include = 2130903058;
	public final static int abc_screen_simple = 2130903059;
	public final static int abc_screen_simple_overlay_action_mode = 2130903060;
	public final static int abc_screen_toolbar = 2130903061;
	public final static int abc_search_dropdown_item_icons_2line = 2130903062;
	public final static int abc_search_view = 2130903063;
	public final static int abc_select_dialog_material = 2130903064;
	/**
	 * The `notification_` and `select_dialog_` names are constants like the rest; none of them is
	 * computed at run time.
	 */
	public final static int notification_media_action = 2130903074;
	public final static int notification_media_cancel_action = 2130903075;
	public final static int notification_template_big_media = 2130903076;
	public final static int notification_template_big_media_narrow = 2130903077;
	public final static int notification_template_lines = 2130903078;
	public final static int notification_template_media = 2130903079;
	public final static int notification_template_part_chronometer = 2130903080;
	public final static int notification_template_part_time = 2130903081;
	public final static int select_dialog_item_material = 2130903082;
	public final static int select_dialog_multichoice_material = 2130903083;
	public final static int select_dialog_singlechoice_material = 2130903084;
}
