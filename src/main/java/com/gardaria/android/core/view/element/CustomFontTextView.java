/*
 * Text view with the same font rule as the edit field: setTypeface ignores the passed face and
 * loads the bold asset for BOLD or the regular asset otherwise. setText reapplies that choice from
 * the current typeface's style, so text set later keeps the bundled font and its weight.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardaria.android.f.font.FontCache;

public class CustomFontTextView extends AppCompatTextView {
	public CustomFontTextView(Context context) {
		super(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		Typeface style = getTypeface();
		if(style != null){
			setTypeface(null, style.getStyle());
		}
	}
	
	@Override
	public void setTypeface(Typeface tf, int style) {
		// Skipped in layout preview tools, where the typeface from the attributes stays in place.
		if(!this.isInEditMode()){
			if(style == Typeface.BOLD){
				super.setTypeface(FontCache.getTypeface("fonts/Gesta-Bold.otf", getContext()));
			} else {
				super.setTypeface(FontCache.getTypeface("fonts/Gesta-Regular.otf", getContext()));
			}
		}
	}
}
