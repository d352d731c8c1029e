/*
 * Describes how a view is painted, using a ColorSet for its colors, a CornerRadii for its shape
 * and border width, and a flag for stripping vertical padding. applyTo is the entry point: it
 * calls the overridable createBackground and createTextColors, which PressableStyle replaces to
 * add pressed-state colors, and then adjusts padding. The copy methods move values into this
 * instance's own final ColorSet and CornerRadii rather than sharing those objects between styles.
 */
package com.gardaria.android.ui.styles;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.widget.TextView;

import com.gardaria.android.ui.buttons.Placement;
import com.gardaria.android.util.DeviceUtil;

public class ViewStyle {

	protected final ColorSet normalColors = new ColorSet();
	protected final CornerRadii corners = new CornerRadii();
	private boolean removeVerticalPadding;

	public ColorSet getNormalColors() {
		return normalColors;
	}

	public CornerRadii getCorners() {
		return corners;
	}

	public void copyCornersFrom(ViewStyle other) {
		getCorners().copyFrom(other.getCorners());
	}

	/**
	 * Copies the values instead of keeping the given ColorSet, so later changes to that set do not
	 * reach this style.
	 */
	public void setNormalColors(ColorSet colors) {
		getNormalColors().copyFrom(colors);
	}

	/**
	 * Colors are copied first, then corners. Because copyColorsFrom is overridable, a
	 * PressableStyle copying from another PressableStyle also takes its pressed colors.
	 */
	public void copyFrom(ViewStyle other) {
		copyColorsFrom(other);
		copyCornersFrom(other);
	}

	protected ColorStateList createTextColors(View view) {
		Resources resources = view.getContext().getResources();
		// A single wildcard entry gives the same text color in every state.
		int[][] states = new int[][] {
				StateSet.WILD_CARD, // any state
		};
		int[] colors = new int[] {
				getNormalColors().resolveTextColor(resources),
				};
		ColorStateList textColors;
		textColors = new ColorStateList(states, colors);
		return textColors;
	}

	@Override
	public ViewStyle clone() {
		ViewStyle copy = new ViewStyle();
		copy.copyFrom(this);
		return copy;
	}

	public void copyColorsFrom(ViewStyle other) {
		getNormalColors().copyFrom(other.getNormalColors());
	}

	/**
	 * Takes the colors of the given style (a pressable style also takes its pressed colors); the
	 * corners stay as they are.
	 */
	public void setPressableStyle(PressableStyle pressableStyle) {
		copyColorsFrom(pressableStyle);
	}

	public void applyPlacement(Placement placement) {
		ViewStyle style = placement.createStyle();
		copyCornersFrom(style);
	}

	protected StateListDrawable createBackground(View view) {
		Resources resources = view.getContext().getResources();
		StateListDrawable states = new StateListDrawable();
		states.addState(
				StateSet.WILD_CARD,
				createDrawable(resources, getNormalColors(),
						corners));
		return states;
	}

	protected Drawable createDrawable(Resources resources,
			ColorSet colors, CornerRadii corners) {
		GradientDrawable gradient = new GradientDrawable();
		gradient.setShape(GradientDrawable.RECTANGLE);
		gradient.setColor(colors.resolveFillColor(resources));
		// The converted stroke width is rounded up, so any positive fraction becomes a whole
		// pixel: a converted 0.75 gives 1, while 0 stays 0.
		gradient.setStroke((int) Math.ceil(DeviceUtil
				.dpToPixelsFloat(corners.getStrokeWidth())), colors
				.resolveBorderColor(resources));
		gradient.setCornerRadii(corners.toCornerArray());
		return gradient;
	}

	public void setRemoveVerticalPadding(boolean removeVerticalPadding) {
		this.removeVerticalPadding = removeVerticalPadding;
	}
	
	@SuppressLint("NewApi")
	public void applyTo(View view) {
		StateListDrawable background = createBackground(view);
		// View.setBackground does not exist before API 16 (JELLY_BEAN), so the older
		// setBackgroundDrawable is used there; the SuppressLint annotation silences the lint
		// warning on the newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(background);
		} else {
			view.setBackground(background);
		}
		// Only TextViews and their subclasses, such as Button, get text colors; other views keep
		// theirs.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTextColor(createTextColors(view));
		}
		
		// Only the top and bottom padding are set to zero, and the left and right keep their
		// current values; when the flag is false, padding is left untouched.
		if (removeVerticalPadding) {
			view.setPadding(view.getPaddingLeft(), 0,
					view.getPaddingRight(), 0);
		}
	}

}
