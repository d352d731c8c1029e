/*
 * Edit text that forces one of two bundled font assets, chosen by bold or non-bold style, and
 * reapplies that choice every time text is set. It forwards editor actions to an optional
 * EditorActionListener after the default handling, and reports each key seen before the input
 * method both to an optional KeyPreImeListener and as a KeyPressEvent on the event bus.
 * setErrorState swaps between a red and a white bordered background.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.gardaria.android.R;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.f.event.KeyPressEvent;
import com.gardaria.android.f.font.FontCache;

public class CustomFontEditTextView extends AppCompatEditText  {
	
	public CustomFontEditTextView(Context context) {
		super(context);
	}
	
	public CustomFontEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomFontEditTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override  
    public void onEditorAction(int actionCode) {  	
        // The platform handles the action first; the callback runs afterwards and only if one was
        // set.
        super.onEditorAction(actionCode);
        if(editorActionListener != null){
        	editorActionListener.onEditorAction(actionCode);
        }
	}  
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	    if(keyPreImeListener != null){
        	keyPreImeListener.onKeyPreIme(keyCode, event);
        }
	    // Posted for every key, whether or not a local listener is set.
	    EventBus.post(new KeyPressEvent(keyCode, event));
	    return super.dispatchKeyEvent(event);
	}
	
	private KeyPreImeListener keyPreImeListener;
	public void setKeyPreImeCallback(KeyPreImeListener keyPreImeListener){
		this.keyPreImeListener = keyPreImeListener;
	}
	
	public void setErrorState(boolean error){
		if(error){
			setBackgroundDrawable(getResources().getDrawable(R.drawable.background_thin_border__red));	
		}
		else{
			setBackgroundDrawable(getResources().getDrawable(R.drawable.background_thin_border__white));	
		}
	}
	
	private EditorActionListener editorActionListener;

	public void setEditorActionCallback(EditorActionListener editorActionListener){
		this.editorActionListener = editorActionListener;
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// After the text changes, the style of the current typeface is passed back through
		// setTypeface with a null face, so the override below swaps in the matching asset font and
		// a bold field stays bold.
		super.setText(text, type);
		Typeface style = getTypeface();
		if(style != null){
			setTypeface(null, style.getStyle());
		}
	}
	
	@Override
	public void setTypeface(Typeface tf, int style) {
		// The tf argument is ignored: BOLD maps to the bold asset, and any other style, including
		// ITALIC or BOLD_ITALIC, maps to the regular one. In layout preview tools isInEditMode is
		// true and no font is loaded.
		if(!isInEditMode()){
			if(style == android.graphics.Typeface.BOLD){
				super.setTypeface(FontCache.getTypeface("fonts/Gesta-Bold.otf", getContext()));
			} else {
				super.setTypeface(FontCache.getTypeface("fonts/Gesta-Regular.otf", getContext()));
			}
		}
	}
	
	// INTERFACES
	public interface EditorActionListener{
		public void onEditorAction(int actionId);
	}
	
	public interface KeyPreImeListener{
		public void onKeyPreIme(int keyCode, KeyEvent event);
	}
}
