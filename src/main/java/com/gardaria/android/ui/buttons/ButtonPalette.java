/*
 * Defines named color triples (fill, border and text resource ids) for buttons and edit fields,
 * each tagged with an integer code that layout attributes use to select it. The constructor wraps
 * each triple in the normal colors of a ViewStyle built once per constant. createStyle hands out
 * copies of that template, which PressableStyle, ButtonStyle and StyleFactory then read colors
 * from.
 */
package com.gardaria.android.ui.buttons;

import com.gardaria.android.R;
import com.gardaria.android.ui.styles.ColorSet;
import com.gardaria.android.ui.styles.ViewStyle;

public enum ButtonPalette {

	WHITE_BUTTON(
			0,
			R.color.loox_white,
			R.color.loox_white,
			R.color.loox_blue),

	WHITE_BUTTON_PRESSED(
			1,
			R.color.loox_grey,
			R.color.loox_grey,
			R.color.loox_blue_grey_dark),

	BLUE_BUTTON(
			2, 
			R.color.loox_blue,
			R.color.loox_blue,
			R.color.loox_white),

	BLUE_BUTTON_PRESSED(
			3,
			R.color.loox_blue_dark, 
			R.color.loox_blue_dark,
			R.color.loox_white),

	DARK_BLUE_BUTTON(
			4,
			R.color.loox_blue_grey,
			R.color.loox_blue,
			R.color.loox_blue),

	DARK_BLUE_BUTTON_PRESSED( 
			5, 
			R.color.loox_blue_grey_dark_30,
			R.color.loox_blue,
			R.color.loox_white),
			
	WHITE_BUTTON_BORDERLESS(
			6,
			R.color.loox_white,
			R.color.loox_white,
			R.color.loox_blue_grey_dark),

	WHITE_BUTTON_BORDERLESS_PRESSED(
			7,
			R.color.loox_grey,
			R.color.loox_grey,
			R.color.loox_blue),

	RED_BUTTON(
			8,
			R.color.loox_red,
			R.color.loox_red,
			R.color.loox_white),

	RED_BUTTON_PRESSED(
			9,
			R.color.loox_red,
			R.color.loox_red,
			R.color.loox_white),
	
	EDIT_TEXT(
			10,
			R.color.loox_white,
			R.color.loox_grey_dark,
			R.color.loox_blue_grey_dark),

	DISABLED_BUTTON(
			11,
			R.color.loox_grey_dark,
			R.color.loox_grey,
			R.color.loox_white),
	
	SECONDARY_CTA_BUTTON(
			12,
			R.color.loox_grey,
			R.color.loox_blue,
			R.color.loox_blue),

	SECONDARY_CTA_BUTTON_PRESSED(
			13,
			R.color.loox_grey_dark,
			R.color.loox_blue,
			R.color.loox_blue),
	
	WHITE_BUTTON_BLUE_BORDER(
			14,
			R.color.loox_white,
			R.color.loox_blue,
			R.color.loox_blue),

	WHITE_BUTTON_BLUE_BORDER_PRESSED(
			15,
			R.color.loox_white,
			R.color.loox_blue,
			R.color.loox_blue),
		
	GHOST_BUTTON_BLUE_BORDER(
			14,
			R.color.transparent,
			R.color.loox_blue,
			R.color.loox_blue),

	GHOST_BUTTON_BLUE_BORDER_PRESSED(
			14,
			R.color.transparent_pressed,
			R.color.loox_blue,
			R.color.loox_blue);
		
	private int code;
	private final ViewStyle style;

	/**
	 * Arguments are fill, border and text, in that order; each is a color resource id, and it is
	 * only resolved against Resources when a drawable or text color list is built.
	 */
	private ButtonPalette(int code, int fillColor, int borderColor,
			int textColor) {
		this.code = code;
		ColorSet colors = new ColorSet();
		colors.setFillColor(fillColor);
		colors.setBorderColor(borderColor);
		colors.setTextColor(textColor);
		this.style = new ViewStyle();
		this.style.setNormalColors(colors);
	}

	/**
	 * Scans the constants in declaration order and returns the first one whose code matches. An
	 * unknown code such as 99 falls back to WHITE_BUTTON, so the method never returns null.
	 */
	public static ButtonPalette fromCode(int code) {
		for (ButtonPalette button : values()) {
			if (button.code == code) {
				return button;
			}
		}
		return WHITE_BUTTON;
	}

	/**
	 * Returns a clone, so callers may change the colors or corners of the result without touching
	 * the constant's template or any other caller's copy.
	 */
	public ViewStyle createStyle() {
		return style.clone();
	}

}
