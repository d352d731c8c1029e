/*
 * A linear layout that consumes every touch and, on each finger lift, posts a ValueItem wrapping
 * its current tag to the event bus, so listeners learn which row was tapped from whatever object
 * was stored with setTag.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.items.ValueItem;

public class CustomClickableListSubView extends LinearLayout {

	public CustomClickableListSubView(Context context) {
		super(context);
	}
	
	public CustomClickableListSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomClickableListSubView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_UP ){
			Object object = this.getTag();
			EventBus.post(new ValueItem(object));
		}
		// Returning true even for ACTION_DOWN is what makes the later ACTION_UP reach this view.
		return true;
	}
}
