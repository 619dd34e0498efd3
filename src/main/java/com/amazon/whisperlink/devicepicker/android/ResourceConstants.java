package com.amazon.whisperlink.devicepicker.android;

/*
 * Names of the resource types and resources looked up by the device picker.
 */
public class ResourceConstants {
	
	/**
	 * id.
	 */
	public static final String ID = "id";
	
	/**
	 * string.
	 */
	public static final String STRING = "string";

	/**
	 * layout.
	 */
	public static final String LAYOUT = "layout";
	
	
	/**
	 * color.
	 */
	public static final String COLOR = "color";
	
	/**
	 * dimen.
	 */
	public static final String DIMEN = "dimen";
	
	/**
	 * drawable.
	 */
	public static final String DRAWABLE = "drawable";
	
	/**
	 * style.
	 */
	public static final String STYLE = "style";
	
	/**
	 * headerPaddingRight
	 */
	public static final String HEADER_PADDING_RIGHT = "headerPaddingRight";
	
	/**
	 * headerPaddingTop
	 */
	public static final String HEADER_PADDING_TOP = "headerPaddingTop";
	
	/**
	 * headerPaddingLeft
	 */
	public static final String HEADER_PADDING_LEFT = "headerPaddingLeft";
	
	/**
	 * headerPaddingBottom
	 */
	public static final String HEADER_PADDING_BOTTOM = "headerPaddingBottom";
	
	/**
	 * ic_whisperplay
	 */
	public static final String IC_WHISPERPLAY = "ic_whisperplay";
	
	/**
	 * header_background
	 */
	public static final String HEADER_BACKGROUND = "header_background";
	
	/**
	 * fling_button_content_description
	 */
	public static final String FLING_BUTTON_CONTENT_DESCRIPTION = "fling_button_content_description";
	
	/**
	 * btn_check_buttonless_off_amazon_dark
	 */
	public static final String BTN_CHECK_BUTTONLESS_OFF_AMAZON_DARK = "btn_check_buttonless_off_amazon_dark";
	
	/**
	 * devicepicker_title
	 */
	public static final String DEVICE_PICKER_TITLE = "devicepicker_title";
	
	/**
	 * title_text one line text
	 */
	public static final String TITLE_TEXT = "title_text";
	
	/**
	 * title_description description text
	 */
	public static final String TITLE_DESCRIPTION = "title_description";
	
	/**
	 * title_text1
	 */
	public static final String TITLE_TEXT1 = "title_text1";
	
	/**
	 * title_text2
	 */
	public static final String TITLE_TEXT2 = "title_text2";
	
	/**
	 * devicepicker_popup_row
	 */
	public static final String DEVICE_PICKER_POPUP_ROW = "devicepicker_popup_row";
	
	/**
	 * popupWindowMinHeight
	 */
	public static final String POPUP_WINDOW_MIN_HEIGHT = "popupWindowMinHeight";


	/**
	 * popupWindowWidth
	 */
	public static final String POPUP_WINDOW_WIDTH = "popupWindowWidth";

    /**
     * popupWindowVerticalOffset
     */
    public static final String POPUP_WINDOW_VERTICAL_OFFSET = "popupWindowVerticalOffset";

    /**
	 * popup_destination_picker_amazon_dark
	 */
	public static final String POPUP_DESTINATION_PICKER_AMAZON_DARK = "popup_destination_picker_amazon_dark";
	
	/**
	 * list_popup_window_header
	 */
	public static final String LIST_POPUP_WINDOW_HEADER = "list_popup_window_header";
	
	/**
	 * style TitleStyle
	 */
	public static final String TITLE_STYLE = "TitleStyle";
	
	/**
	 * style SubTitleStyle
	 */
	public static final String SUBTITLE_STYLE = "SubTitleStyle";
	
	
	/**
	 * devicepicker_row
	 */
	public static final String DEVICE_PICKER_ROW = "devicepicker_row";
	
	/**
	 * deviceList
	 */
	public static final String DEVICE_LIST = "deviceList";
	
	/**
	 * devicepicker_list
	 */
	public static final String DEVICE_PICKER_LIST = "devicepicker_list";
	
	/**
	 * divider
	 */
	public static final String DIVIDER = "divider";
	
	/**
	 * divider_color
	 */
	public static final String DIVIDER_COLOR = "divider_color";
	
	/**
	 * dividerHeight
	 */
	public static final String DIVIDER_HEIGHT = "dividerHeight";

	/**
	 * radioBtn
	 */
	public static final String RADIO_BTN = "radioBtn";
}
