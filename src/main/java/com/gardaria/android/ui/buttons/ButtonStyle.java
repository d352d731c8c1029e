/*
 * Pairs a normal palette with a pressed palette for each selectable button look. The constructor
 * snapshots both palettes' styles once, and StyleFactory copies their normal colors into the
 * normal and pressed slots of a PressableStyle.
 */
package com.gardaria.android.ui.buttons;

import com.gardaria.android.ui.styles.ViewStyle;

public enum ButtonStyle {
	
	WHITE_BUTTON(0, ButtonPalette.WHITE_BUTTON, ButtonPalette.WHITE_BUTTON_PRESSED),
	BLUE_BUTTON(2, ButtonPalette.BLUE_BUTTON, ButtonPalette.BLUE_BUTTON_PRESSED),
	DARK_BLUE_BUTTON(4, ButtonPalette.DARK_BLUE_BUTTON, ButtonPalette.DARK_BLUE_BUTTON_PRESSED),
	WHITE_BUTTON_BORDERLESS(6, ButtonPalette.WHITE_BUTTON_BORDERLESS, ButtonPalette.WHITE_BUTTON_BORDERLESS_PRESSED),
	SECONDARY_CTA_BUTTON(7, ButtonPalette.SECONDARY_CTA_BUTTON, ButtonPalette.SECONDARY_CTA_BUTTON_PRESSED);

	
	/**
	 * Linear first-match lookup by code; codes with no constant, such as 1 or 3, fall back to
	 * WHITE_BUTTON.
	 */
	public static ButtonStyle fromCode(int code) {
		for (ButtonStyle buttonStyle : values()) {
			if (buttonStyle.code == code) {
				return buttonStyle;
			}
		}
		return WHITE_BUTTON;
	}

	private final int code;
	private final ViewStyle normalStyle;
	private final ViewStyle pressedStyle;

	private ButtonStyle(int code, ButtonPalette button,
			ButtonPalette pressedPalette) {
		this.code = code;
		this.normalStyle = button.createStyle();
		this.pressedStyle = pressedPalette.createStyle();
	}
	
	/**
	 * Returns the stored instance itself rather than a copy, so any change made through it is seen
	 * by every later caller.
	 */
	public ViewStyle getPressedStyle() {
		return pressedStyle;
	}
	
	public ViewStyle getNormalStyle() {
		return normalStyle;
	}

}
