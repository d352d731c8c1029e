/*
 * Wraps a single-line text field and a clear button in one layout inflated from a resource; init
 * finds both children, limits input and wires listeners so the button shows only while the field
 * holds text and empties the field when clicked. Pressing the done action takes focus away from
 * the field but leaves it focusable by a tap. Callers read and write text through this container
 * or reach the inner field directly, and extra watchers attach to that same field.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.util.FormatUtil;

public class CustomClearableEditTextContainer extends RelativeLayout {
	/**
	 * Assigned in init from the inflated layout, which every constructor calls, so the public
	 * methods can rely on it being set.
	 */
	CustomFontEditTextView editText;
	ImageButton clearButton;
	
	LayoutInflater inflater =null;
	public CustomClearableEditTextContainer(Context context) {
		super(context);
		init();
	}

	public CustomClearableEditTextContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CustomClearableEditTextContainer(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	void bindClearButton(){
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting an empty string triggers the text watcher, which sees length 0 and hides
				// the button again.
				editText.setText("");
			}
		});
	}
	
	void init(){
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_clearable_edit_text_container, this, true);
		editText = (CustomFontEditTextView)findViewById(R.id.clearable_edit);
		editText.setFocusable(true);
		editText.setMaxLines(1);
		editText.setSingleLine();
		// Caps the field at 64 characters; typed, pasted or code-set text beyond that is truncated
		// by the filter.
		editText.setFilters(new InputFilter[]{
						new InputFilter.LengthFilter(64)});
		
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setEditorActionCallback(new CustomFontEditTextView.EditorActionListener() {
			
			@Override
			public void onEditorAction(int actionId) {
				editText.clearFocus();
				// setFocusable(false) also turns off focusable-in-touch-mode, so the next line
				// turns it back on; the field loses focus now but can still be focused by a tap.
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(true);
			}
		});
		clearButton = (ImageButton)findViewById(R.id.clearable_button_clear);
		clearButton.setVisibility(View.INVISIBLE);
		bindClearButton();
		bindTextWatcher();
	}
	
	void bindTextWatcher(){
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
				// Any non-empty text, e.g. "a" of length 1, shows the button; INVISIBLE rather
				// than GONE keeps its space reserved so the field does not shift.
				if(text.length() > 0){
					clearButton.setVisibility(View.VISIBLE);
				}else{
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}
	
	public Editable getText(){
		return editText.getText();
	}
	
	public CustomFontEditTextView getTextView(){
		return editText;
	}
	
	public void setText(String text){
		editText.setText(text);
	}
	
	public void addTextWatcher(FormatUtil.SimpleTextWatcher watcher){
		getTextView().addTextChangedListener(watcher);
	}

}
