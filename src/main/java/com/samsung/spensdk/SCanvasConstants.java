package com.samsung.spensdk;

/**
 * SCanvasConstants is a class to define constants used in the SCanvasView.
 */
public class SCanvasConstants {
	
	/**
	 * SCanvasView brush SDK mode : the pen is selected and pen input is
	 * allowed.
	 */	
	public static final int SCANVAS_MODE_INPUT_PEN = 10;
	/**
	 * SCanvasView brush SDK mode : the pen is selected and pen input is
	 * allowed.
	 */
	public static final int SCANVAS_MODE_INPUT_DEFAULT = SCANVAS_MODE_INPUT_PEN;
	/**
	 * SCanvasView brush SDK mode : the Eraser is selected and erasing is
	 * allowed.
	 */
	public static final int SCANVAS_MODE_INPUT_ERASER = 11;
	/**
	 * SCanvasView brush SDK mode : the select mode is selected and object
	 * selecting is allowed.
	 */
	public static final int SCANVAS_MODE_SELECT = 1;
	/**
	 * SCanvasView mode : the text mode is selected and object selecting is
	 * allowed.
	 */
	public static final int SCANVAS_MODE_INPUT_TEXT = 12;
	/**
	 * SCanvasView mode : the image mode is selected and object selecting is
	 * allowed.
	 */
	public static final int SCANVAS_MODE_INPUT_IMAGE = 13;
	/**
	 * SCanvasView mode : the view mode is selected.
	 */
	public static final int SCANVAS_MODE_VIEW = 2;
	/**
	 * SCanvasView mode : the filling mode is selected and filling object is allowed.
	 */
	public static final int SCANVAS_MODE_INPUT_FILLING = 14;
	
	/**
	 * SCanvasView none mode.
	 */
	public static final int SCANVAS_MODE_NONE = 0;
	
	/**
	 * SCanvasSettingView unknown mode.
	 */
	public static final int SCANVAS_SETTINGVIEW_UNKNOWN = 0;
	/**
	 * SCanvasSettingView pen mode
	 */
	public static final int SCANVAS_SETTINGVIEW_PEN = 1;
	

	/**
	 * SCanvasSettingView eraser mode
	 */
	public static final int SCANVAS_SETTINGVIEW_ERASER = 2;

	/**
	 * SCanvasSettingView size mini mode
	 */
	public static final int SCANVAS_SETTINGVIEW_SIZE_MINI = 1;

	/**
	 * SCanvasSettingView text mode
	 */
	public static final int SCANVAS_SETTINGVIEW_TEXT = 3;
	
	/**
	 * SCanvasSettingView filling mode
	 */
	public static final int SCANVAS_SETTINGVIEW_FILLING = 4;

	/**
	 * SCanvasSettingView size ext mode
	 */
	public static final int SCANVAS_SETTINGVIEW_SIZE_EXT = 2;

	/**
	 * SCanvasSettingView size normal mode
	 */
	public static final int SCANVAS_SETTINGVIEW_SIZE_NORMAL = 0;
	
	/**
	 * SCanvasSettingView size medium mode
	 */
	public static final int SCANVAS_SETTINGVIEW_SIZE_MEDIUM = 3;

	/**
	 * SCanvasSettingView unknown size
	 */
	public static final int SCANVAS_SETTINGVIEW_SIZE_UNKNOWN = -1;
	
	/**
	 * 
	 */
	public static final String LAYOUT_PEN_SPINNER = "R.layout.mspinner";
	
	/**
	 * 
	 */
	public static final String LAYOUT_TEXT_SPINNER = "R.layout.mspinnertext";

	/**
	 * Text spinner layout for tablets.
	 */
	public static final String LAYOUT_TEXT_SPINNER_TABLET = "R.layout.mspinnertext_tablet";

	/**
	 * <p>
	 * SCanvasView Kids UX GUI style is selected.
	 * 
	 */
	public static final int SCANVAS_GUI_STYLE_KIDS = 1;

	/**
	 * <p>
	 * SCanvasView Normal UX GUI style is selected.
	 * 
	 */
	public static final int SCANVAS_GUI_STYLE_NORMAL = 0;
	
	/**
	 * <p>
	 * Always show the hover pointer.
	 * 
	 */
	public static final int SCANVAS_HOVERPOINTER_SHOW_OPTION_ALWAYS_ON_HOVER = 0; 
	/**
	 * <p>
	 * Show the hover pointer once when the hover enter.
	 * 
	 */
	public static final int SCANVAS_HOVERPOINTER_SHOW_OPTION_ONCE_ON_HOVER    = 1;
	/**
	 * <p>
	 * There is no image or animation for the hover pointer.
	 * 
	 */
	public static final int SCANVAS_HOVERPOINTER_STYLE_NONE             = 0; 
	/**
	 * <p>
	 * Use the customized hover pointer bitmap.
	 * 
	 */
	public static final int SCANVAS_HOVERPOINTER_STYLE_SIMPLE_CUSTOM    = 1;
	/**
	 * <p>
	 * Use the SPen SDK style hover pointer animation.
	 * 
	 */
	public static final int SCANVAS_HOVERPOINTER_STYLE_SPENSDK          = 2;
	/**
	 * <p>
	 * Use the S memo hover pointer animation.
	 * 
	 */
	public static final int SCANVAS_HOVERPOINTER_STYLE_SNOTE 			= 3;
	
	/**
	 * {@value} 
	 */
	public static final int SIGNATURE_VERIFICATION_LEVEL_HIGH			= 2;
	/**
	 * {@value} 
	 */
	public static final int SIGNATURE_VERIFICATION_LEVEL_MEDIUM 		= 1;
	/**
	 * {@value} 
	 */
	public static final int SIGNATURE_VERIFICATION_LEVEL_LOW			= 0;
	/**
	 * {@value} 
	 */
	public static final int SIGNATURE_MAX_REGISTRATION_NUM 				= 3;

	/**
	 * Feedback configuration of PEN.
	 */
	public static final int SOUND_EFFECT_TYPE_PEN_CLICK = 10;
	/**
	 * Feedback configuration of PEN.
	 */
	public static final int SOUND_EFFECT_TYPE_PEN_DRAW = 11;
	/**
	 * Feedback configuration of PEN.
	 */
	public static final int SOUND_EFFECT_TYPE_PEN_UP = 12;

	/**
	 * Feedback configuration of CRAYON.
	 */
	public static final int SOUND_EFFECT_TYPE_CRAYON_CLICK = 20;
	/**
	 * Feedback configuration of CRAYON.
	 */
	public static final int SOUND_EFFECT_TYPE_CRAYON_DRAW = 21;
	/**
	 * Feedback configuration of CRAYON.
	 */
	public static final int SOUND_EFFECT_TYPE_CRAYON_UP = 22;

	/**
	 * Feedback configuration of MARKER.
	 */
	public static final int SOUND_EFFECT_TYPE_MARKER_CLICK = 30;
	/**
	 * Feedback configuration of MARKER.
	 */
	public static final int SOUND_EFFECT_TYPE_MARKER_DRAW = 31;
	/**
	 * Feedback configuration of MARKER.
	 */
	public static final int SOUND_EFFECT_TYPE_MARKER_UP = 32;

	/**
	 * Feedback configuration of BRUSH.
	 */
	public static final int SOUND_EFFECT_TYPE_BRUSH_CLICK = 40;
	/**
	 * Feedback configuration of BRUSH.
	 */
	public static final int SOUND_EFFECT_TYPE_BRUSH_DRAW = 41;
	/**
	 * Feedback configuration of BRUSH.
	 */
	public static final int SOUND_EFFECT_TYPE_BRUSH_UP = 42;

	/**
	 * Feedback configuration of CHINESE_BRUSH.
	 */
	public static final int SOUND_EFFECT_TYPE_CHINESE_BRUSH_CLICK = 50;
	/**
	 * Feedback configuration of CHINESE_BRUSH.
	 */
	public static final int SOUND_EFFECT_TYPE_CHINESE_BRUSH_DRAW = 51;
	/**
	 * Feedback configuration of CHINESE_BRUSH.
	 */
	public static final int SOUND_EFFECT_TYPE_CHINESE_BRUSH_UP = 52;

	/**
	 * Feedback configuration of the eraser when erasing the drawn object.
	 */
	public static final int SOUND_EFFECT_TYPE_ERASER_DRAW = 100;

	/**
	 * Feedback configuration of inserting the image.
	 */
	public static final int SOUND_EFFECT_TYPE_IMAGE_INSERT = 200;

	/**
	 * Feedback configuration of inserting the text.
	 */
	public static final int SOUND_EFFECT_TYPE_TEXT_INSERT = 300;

	/**
	 * feedback configuration of inserting the filling.
	 */
	public static final int SOUND_EFFECT_TYPE_FILLING_INSERT = 400;
	
	/**
	 * Feedback configuration of inserting the Beautify pen.
	 */
	public static final int SOUND_EFFECT_TYPE_BEAUTIFYPEN_INSERT = 500;
	
	/**
	 * Feedback configuration of inserting a video.
	 */
	public static final int SOUND_EFFECT_TYPE_VIDEO_INSERT = 600;

	/**
	 * {@value} 
	 */
	public static final String CUSTOM_RESOURCE_ASSETS_PATH = "R.string.sdk_resource_path";
	/**
	 * {@value} 
	 */
	@Deprecated
	public static final String LOCALE_ERASER_SETTING_CLEARALL_MESSAGE = "R.string.confirm_clear_all";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_ERASER_SETTING_TITLE = "R.string.eraser_settings";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_ERASER_SETTING_CLEARALL = "R.string.clear_all";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_FILLING_SETTING_TITLE = "R.string.filling_settings";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_TITLE = "R.string.pen_settings";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_BEAUTIFY_BRUSH_TAB 	= "R.string.pen_settings_beautify_brush_tab";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_BEAUTIFY_BRUSH_RESET 	= "R.string.pen_settings_beautify_brush_reset";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_BEAUTIFY_BRUSH_MODULATION = "R.string.pen_settings_beautify_modulation";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_BEAUTIFY_BRUSH_SUSTENANCE = "R.string.pen_settings_beautify_sustenance";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_BEAUTIFY_BRUSH_CURSIVE = "R.string.pen_settings_beautify_cursive";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_BEAUTIFY_BRUSH_DUMMY = "R.string.pen_settings_beautify_dummy";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_CHINESE_BRUSH_TAB = "R.string.pen_settings_chinese_brush_tab";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_PRESET_DELETE_MESSAGE = "R.string.pen_settings_preset_delete_msg";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_PRESET_DELETE_TITLE = "R.string.pen_settings_preset_delete_title";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_PRESET_EXIST_MESSAGE = "R.string.preset_exists";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_PRESET_EMPTY_MESSAGE = "R.string.pen_settings_preset_empty";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_PEN_SETTING_PRESET_MAXIMUM_MESSAGE = "R.string.preset_maximum_msg";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXT_SETTING_TAB_FONT = "R.string.tab_font";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXT_SETTING_TAB_LIST = "R.string.tab_list";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXT_SETTING_TAB_PARAGRAPH = "R.string.tab_paragraph";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXT_SETTING_TAB_PARAGRAPH_ALIGN = "R.string.tab_paragraph_align";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXT_SETTING_TITLE = "R.string.text_settings";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXT_SETTING_ALIGN_LEFT = "R.string.align_left_desc";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXT_SETTING_ALIGN_CENTER = "R.string.align_center_desc";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXT_SETTING_ALIGN_RIGHT = "R.string.align_right_desc";
	/**
	 * {@value} 
	 */
	@Deprecated
	public static final String LOCALE_TEXTBOXT_HINT = "R.string.textbox_hint";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_TEXTBOX_HINT = "R.string.textbox_hint";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_SETTINGVIEW_CLOSE_DESCRIPTION = "R.string.settingview_close_btn_desc";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_SETTINGVIEW_PRESET_ADD_DESCRIPTION = "R.string.preset_add_desc";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_SETTINGVIEW_PRESET_DELETE_DESCRIPTION = "R.string.preset_delete_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SETTINGVIEW_SEEKBAR_SIZE = "R.string.seekbar_size_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SETTINGVIEW_SEEKBAR_OPACITY = "R.string.seekbar_opacity_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SETTINGVIEW_SCROLLBAR = "R.string.settingview_scrollbar_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SETTINGVIEW_EXPAND = "R.string.settingview_expand_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SETTINGVIEW_CONTRACT = "R.string.settingview_contract_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SETTINGVIEW_COLORPICKERVIEW_COLOR = "R.string.dropperview_color_desc";
	
	// Pen Setting Voice Message
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_PEN_PREVIEW = "R.string.pen_preview_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_BEAUTIFY_STYLE = "R.string.beautify_style_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_PENTYPE_BRUSH = "R.string.pentype_brush_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_PENTYPE_CHINESE_BRUSH = "R.string.pentype_chinabrush_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_PENTYPE_SOLID = "R.string.pentype_pen_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_PENTYPE_CRAYON = "R.string.pentype_pencil_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_PENTYPE_MARKER = "R.string.pentype_magicpen_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_CUSTOM_COLOR = "R.string.custom_color_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_DEFINED_COLOR = "R.string.defined_color_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_PRESET_PREVIEW = "R.string.preset_preview_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SEEKBAR_MODULATION = "R.string.seekbar_modulation_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SEEKBAR_CURSIVE = "R.string.seekbar_cursive_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SEEKBAR_SUSTENANCE = "R.string.seekbar_sustenance_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SEEKBAR_DUMMY = "R.string.seekbar_dummy_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TEXT_SIZE = "R.string.text_size_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TEXT_FONT = "R.string.text_font_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TEXT_PREVIEW = "R.string.text_preview_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TYPE_BOLD_ON = "R.string.type_bold_on_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TYPE_BOLD_OFF = "R.string.type_bold_off_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TYPE_UNDERLINE_ON = "R.string.type_underline_on_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TYPE_UNDERLINE_OFF = "R.string.type_underline_off_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TYPE_ITALIC_ON = "R.string.type_italic_on_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TYPE_ITALIC_OFF = "R.string.type_italic_off_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_LIST_TYPE = "R.string.list_type_desc";

	// Talkback Object Voice Message
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_OBJECT_DELETE = "R.string.object_delete_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_OBJECT_ROTATE_LEFT = "R.string.object_rotate_left_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_OBJECT_ROTATE_RIGHT = "R.string.object_rotate_right_desc";

	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_TEXTBOX_DELETE = "R.string.textbox_delete_desc";
	/**
	 * {@value} 
	 */
	public static final String TALKBACK_SETTING_SELECT = "R.string.select_desc";	
	
	/**
	 * {@value} 
	 */
	public static final String USER_FONT_PATH1 = "fontpath1";
	/**
	 * {@value} 
	 */
	public static final String USER_FONT_PATH2 = "fontpath2";
	/**
	 * {@value} 
	 */
	public static final String USER_FONT_PATH3 = "fontpath3";
	/**
	 * {@value} 
	 */
	public static final String USER_FONT_PATH4 = "fontpath4";
	/**
	 * {@value} 
	 */
	public static final String USER_FONT_PATH5 = "fontpath5";
	
	/**
	 * {@value} 
	 */
	public static final String LOCALE_USER_FONT_NAME1 = "fontname1";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_USER_FONT_NAME2 = "fontname2";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_USER_FONT_NAME3 = "fontname3";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_USER_FONT_NAME4 = "fontname4";
	/**
	 * {@value} 
	 */
	public static final String LOCALE_USER_FONT_NAME5 = "fontname5";
	
	/**
	 * Defines that the hover pointer is not scrolled in the {@link android.view.View}.
	 */
	public static final int CANVAS_SCROLL_BY_HOVER_NONE = 0;
	/**
	 * Defines that the hover pointer scrolls the {@link android.view.View} left if the hover pointer
	 * approaches the left edge of the {@link android.view.View}. This value is bitwise OR-ed. 
	 */
	public static final int CANVAS_SCROLL_BY_HOVER_LEFT = 1;
	/**
	 * Defines that the hover pointer scrolls the {@link android.view.View} top if the hover pointer
	 * approaches the top edge of the {@link android.view.View}. This value is bitwise OR-ed. 
	 */
	public static final int CANVAS_SCROLL_BY_HOVER_TOP = 2;
	/**
	 * Defines that the hover pointer scrolls the {@link android.view.View} right if the hover pointer
	 * approaches the right edge of the {@link android.view.View}. This value is bitwise OR-ed. 
	 */
	public static final int CANVAS_SCROLL_BY_HOVER_RIGHT = 4;

	/**
	 * Defines that the hover pointer scrolls the {@link android.view.View} bottom if the hover pointer
	 * approaches the bottom edge of the {@link android.view.View}. This value is bitwise OR-ed. 
	 */
	public static final int CANVAS_SCROLL_BY_HOVER_BOTTOM = 8;
}
