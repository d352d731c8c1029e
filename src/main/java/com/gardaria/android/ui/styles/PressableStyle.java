/*
 * Extends ViewStyle with a second ColorSet for the pressed state. Backgrounds and text colors are
 * built as state lists keyed on the Android pressed state, using the normal colors when not
 * pressed and the pressed colors when pressed, while both states share the same corners. Instances
 * come from StyleFactory, or from two palettes through the constructor.
 */
package com.gardaria.android.ui.styles;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.gardaria.android.ui.buttons.ButtonPalette;

public class PressableStyle extends ViewStyle {

	protected final ColorSet pressedColors = new ColorSet();

	/**
	 * Takes only the normal colors of each palette's style; corners stay at their defaults until
	 * applyPlacement or copyCornersFrom sets them.
	 */
	public PressableStyle(ButtonPalette normal, ButtonPalette pressed) {
		this.setNormalColors(normal.createStyle().getNormalColors());
		getPressedColors().copyFrom(pressed.createStyle().getNormalColors());
	}

	public PressableStyle() {
	}

	@Override
	public void copyColorsFrom(ViewStyle other) {
		super.copyColorsFrom(other);
		if (other instanceof PressableStyle) {
			PressableStyle pressableStyle = (PressableStyle) other;
			getPressedColors().copyFrom(pressableStyle.getPressedColors());
		}
	};

	@Override
	protected StateListDrawable createBackground(View view) {
		Resources resources = view.getContext().getResources();
		StateListDrawable states = new StateListDrawable();
		// A negative attribute in a state spec means the state must be absent, so this entry
		// matches whenever the view is not pressed; between them, the two entries cover every
		// state.
		states.addState(
				new int[] { -android.R.attr.state_pressed },
				createDrawable(resources, getNormalColors(),
						corners));
		states.addState(
				new int[] { android.R.attr.state_pressed },
				createDrawable(resources, getPressedColors(),
						corners));
		return states;
	}
	
	public ColorSet getPressedColors() {
		return pressedColors;
	}

	@Override
	protected ColorStateList createTextColors(View view) {
		Resources resources = view.getContext().getResources();
		// The states array and the colors array are matched by index, so their orders must stay in
		// step.
		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_pressed }, // not pressed
				new int[] { android.R.attr.state_pressed }, // pressed
		};
		int[] colors = new int[] {
				getNormalColors().resolveTextColor(resources),
				getPressedColors().resolveTextColor(resources)
		};
		ColorStateList textColors;
		textColors = new ColorStateList(states, colors);
		return textColors;
	}
}
